package com.ibm.appscan.assessment.processing;

/**
 * VulnCounter 
 * 
 * Simple class that is used to aid in the counting of 
 * issues per vulnerability.
 * 
 */
public class VulnCounter {
	
	private String m_vuln;
	private int m_high_count = 0;
	private int m_med_count = 0;
	private int m_low_count = 0;
	private int m_info_count = 0;

	/**
	 * VulnCounter 
	 * 
	 * This associates an vulnerability with the counter
	 * 
	 * @param vuln
	 */
	public VulnCounter(String vuln) {
		m_vuln = vuln;
	}
	
	public String getVuln(){
		return m_vuln;
	}
	
	/**
	 * Setters overwrite the count; the increment methods add one to whatever was set.
	 */
	public void setHighCount(int count){
		m_high_count = count;
	}
	
	public void setMedCount(int count){
		m_med_count = count;
	}
	
	public void setLowCount(int count){
		m_low_count = count;
	}
	
	public void setInfoCount(int count){
		m_info_count = count;
	}
	
	public void incrementHigh(){
		m_high_count++;
	}
	
	public void incrementMedium(){
		m_med_count++;
	}
	
	public void incrementLow(){
		m_low_count++;
	}
	
	public void incrementInfo(){
		m_info_count++;
	}
	
	/**
	 * Info is left out of the total: high 2, med 1, low 0, info 5 gives 3.
	 */
	public int getTotalCount(){
		return (m_high_count + m_med_count + m_low_count);
	}
	
	public int getHighCount(){
		return m_high_count;
	}
	
	public int getMedCount(){
		return m_med_count;
	}
	
	public int getLowCount(){
		return m_low_count;
	}
	
	public int getInfoCount(){
		return m_info_count;
	}

}
