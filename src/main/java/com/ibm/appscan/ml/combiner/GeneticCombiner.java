package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.ml.combiner.divergence.TaintNode;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GeneticCombiner extends Combiner {
	
	private int N;
	private int M = 100;
	int m_num_bits_to_mutate = 2;
	HashMap<Integer, List<Integer>> m_ideal_potential_nodes;
	HashMap<CombinerSolution, Double> m_fitnesses;
	
	public GeneticCombiner(Assessment assessment) throws CombinerException{
		super(assessment);
	}
	
	public GeneticCombiner(Assessment assessment, CombinerListener listener) throws CombinerException{
		super(assessment,listener);		
	}
	
	
	/**
	 * Population size N = 20 * nodes * density, capped at 100; this works out to 20 *
	 * (finding-node links) / findings. Example: 10 nodes, 5 findings and 15 links give density
	 * 15/50 = 0.3, so N = 20*10*0.3 = 60.
	 */
	private void calculateN(){
		int mu = 20;
		int phi = getNodes().size();
		double n = getDensity();
		N = (int)(mu * phi * n);
		if(N>100){
			N=100;
		}
	}
	
	private double getDensity(){
		int sum = 0;
		for(TaintNode n:getNodes()){
			sum=sum+n.getAssociatedFindings().size();
		}
		return (double)sum /  (getFindings().size() * getNodes().size());		
	}
	
	
	@Override
	public void run() throws CombinerException{
		// Must run before anything that stores node indices, because bit i of every solution and
		// the cached potential-node lists refer to position i in getNodes().
		sortNodes();		
		
		calculateN();
		
		m_ideal_potential_nodes = new HashMap<Integer, List<Integer>>();
		m_fitnesses = new HashMap<CombinerSolution, Double>();
		
		int t = 0;
			
		//t. Create initial population
		List<CombinerSolution> population = new ArrayList<CombinerSolution>();		
		CombinerSolution bestSol = solutionToCombinerSolution(generateRandomSolution());
		population.add(bestSol);
		while(population.size()<N){
			int numTries = 0;			
			CombinerSolution randSol = solutionToCombinerSolution(generateRandomSolution());
			// After 10 failed tries the duplicate is added anyway, so the population may hold
			// repeats.
			while(population.contains(randSol) && numTries<10){
				randSol = solutionToCombinerSolution(generateRandomSolution());
				numTries++;
			}
			population.add(randSol);			
			if(getFitness(randSol) < getFitness(bestSol)){
				bestSol = randSol;
			}
		}
		
		List<Integer> lastSolutions = new LinkedList<Integer>();
		int numChildrenWithoutNewSol = 0;
		int numNewChildrenWithoutImprovement = 0;
		//while (not stopping criterion) do
		while(t<M){
			if(numChildrenWithoutNewSol>100){
				// Once every bit is mutated and still nothing new comes, no new solution is left.
				if(m_num_bits_to_mutate >= getNodes().size()) break;
				m_num_bits_to_mutate++;
				numChildrenWithoutNewSol=0;				
			}
			//t. Select parents
			List<boolean[]> parents = binaryTournamentSelection(population);
	
			//t. Crossover
			boolean[] child = crossoverSolutions(parents.get(0), parents.get(1));
	
			//t. Mutation
			child = mutate(child, t);
	
			//t. Make feasible and remove duplicates
			child = makeFeasible(child);
			child = removeDuplicates(child);
			
			CombinerSolution childSol = solutionToCombinerSolution(child);
			//t. replacement
			if(!population.contains(childSol)){
				numChildrenWithoutNewSol=0;					
				if(getFitness(childSol) < getFitness(bestSol)){
					numNewChildrenWithoutImprovement = 0;
					bestSol = childSol;
				} else{
					numNewChildrenWithoutImprovement++;
				}
				t++;
			} else {
				numChildrenWithoutNewSol++;
				// A duplicate child does not advance t, so M counts distinct new members. After
				// more than 100 duplicates in a row, the loop head adds one mutated bit, never
				// undone, and stops the search once every bit is mutated.
				continue;
			}
			population = replaceInPopulation(childSol, population);
			lastSolutions.add((int)getFitness(childSol));
			if(lastSolutions.size()>10){
				lastSolutions.remove(0);
				boolean allSame = true;
				for(int i=0; i<lastSolutions.size()-1; i++){
					if(!lastSolutions.get(i).equals(lastSolutions.get(i+1))){
						allSame = false;
						break;
					}
				}
			}
			//end while	
		}
		
		//t. Return the best solution from the population
		setResultNodes(bestSol.getResultNodes());			
	}
	
	@SuppressSecurityTrace
	private List<CombinerSolution> replaceInPopulation(CombinerSolution newSolution, List<CombinerSolution> population){
		//Replace a random population member whose fitness is not above average
		Random rand = new Random();
		CombinerSolution randomSol = population.get(rand.nextInt(population.size()));
		double averageFitness = getAverageFitness(population);
		// At least one member is at or below the average, so this random search can always end.
		// The evicted member's cached fitness is dropped with it.
		while(getFitness(randomSol) > averageFitness){
			randomSol = population.get(rand.nextInt(population.size()));		
		}
		population.remove(randomSol);
		population.add(newSolution);
		m_fitnesses.remove(randomSol);
		return population;
	}
	
	private List<boolean[]> binaryTournamentSelection(List<CombinerSolution> population){
		// Shuffles the population in place, then takes the best of each half as a parent. This
		// needs at least two members, so that both halves are non-empty.
		Collections.shuffle(population);
		int split = population.size()/2;
		
		CombinerSolution bestSolution = population.get(0);
		for(int i=1; i<split; i++){
			if(getFitness(population.get(i)) < getFitness(bestSolution)){
				bestSolution = population.get(i);
			}
		}
		List<boolean[]> selected = new ArrayList<boolean[]>();
		selected.add(combinerSolutionToArray(bestSolution));
		
		bestSolution = population.get(split);	
		for(int i=split+1; i<population.size(); i++){
			if(getFitness(population.get(i)) < getFitness(bestSolution)){
				bestSolution = population.get(i);
			}
		}
		selected.add(combinerSolutionToArray(bestSolution));
		
		return selected;		
	}
	
	private double getAverageFitness(List<CombinerSolution> population){
		double total = 0;
		for(CombinerSolution b:population){
			total+=getFitness(b);
		}
		return total/population.size();
	}
	
	private HashMap<TaintNode, TaintNode> solutionToTaintNodes(boolean[] sol){
		HashMap<TaintNode, TaintNode> solutions = new HashMap<TaintNode, TaintNode>();
		for(int i=0; i<sol.length; i++){
			if(sol[i]){
				solutions.put(getNodes().get(i), getNodes().get(i));
			}
		}
		return solutions;
	}
	
	private CombinerSolution solutionToCombinerSolution(boolean[] sol){
		return new CombinerSolution(getAssessment(), solutionToTaintNodes(sol), getFindings(), getNoTraceFindings());
	}
	
	private boolean[] combinerSolutionToArray(CombinerSolution sol){
		boolean[] result = new boolean[getNodes().size()];
		for(TaintNode n:sol.getResultNodes().keySet()){
			// Every node of the solution must be in getNodes(), or indexOf returns -1.
			result[getNodes().indexOf(n)] = true;
		}
		return result;
	}
	
	
	/**
	 * Fitness is the summed node weights plus the solution's own fitness. It is cached per
	 * solution, so each one is scored once.
	 */
	private double getFitness(CombinerSolution combinerSolution){
		if(!m_fitnesses.containsKey(combinerSolution)){
			double result = 0;
			for(TaintNode n:combinerSolution.getResultNodes().keySet()){
				result += getWeight(n);			
			}
			result+=(double)combinerSolution.getFitness();
			m_fitnesses.put(combinerSolution, result);
		}
		return m_fitnesses.get(combinerSolution);
	}
	
	private boolean[] generateRandomSolution(){
		Random rand = new Random();
		ArrayList<Integer> solNodes = new ArrayList<Integer>();//contains indices of our solution nodes
		boolean[] covered = new boolean[getFindings().size()];//will contain indices of findings already addressed
		for(int i=0;i<getFindings().size();i++){//for all findings
			if(covered[i]){
				continue;
			}
			//step 1: create new list of potential nodes consisting of those nodes which contain finding i
			List<Integer> potentialNodes = getIdealPotentialNodes(i);
			// No node holds this finding, so no node can cover it.
			if(potentialNodes.isEmpty()){
				continue;
			}
			//step 2: Randomly select one node from the pool of potential nodes 
			int sol = potentialNodes.get(rand.nextInt(potentialNodes.size()));
			//step 3: Mark all findings in the chosen node as “covered”
			for(int n:getNodes().get(sol).getAssociatedFindings().keySet()){
				covered[n]=true;
			}
			solNodes.add(sol);
		}
		//convert from list of indices to boolean array
		boolean[] b = new boolean[getNodes().size()];		
		for(int s:solNodes){
			b[s] = true;
		}
		return removeDuplicates(b);
	}
	/**
	 * Keeps only nodes whose weight is at or below the average for this finding, then the k lowest
	 * indices. The result is cached per finding, and callers share that list.
	 */
	private List<Integer> getIdealPotentialNodes(Integer finding){
		if(!m_ideal_potential_nodes.containsKey(finding)){
			int k = 5;//maximum # of potential nodes considered when generating solutions
			List<Integer> nodes = getNodesThatContainFinding(finding);
			
			//Remove nodes with weights above average
			double total = 0;
			for(Integer i:nodes){
				total+=getWeight(getNodes().get(i));
			}
			double average = total/nodes.size();
			for(int i=nodes.size()-1; i>=0;i--){
				if(getWeight(getNodes().get(nodes.get(i)))>average){
					nodes.remove(i);
				}
			}
			
			//Keep only the first k nodes
			if(nodes.size()>k){
				Collections.sort(nodes);//node ids ascending order
				nodes.subList(k, nodes.size()).clear();
			}			
			
			m_ideal_potential_nodes.put(finding,nodes);
		}
		return m_ideal_potential_nodes.get(finding);
	}
	
	private boolean[] crossoverSolutions(boolean[] parent1, boolean[] parent2){
		boolean[] child = new boolean[getNodes().size()];
		// Fitness is lower-is-better, so a bit goes to parent1 with probability f2/(f1+f2).
		// Example: f1=30 and f2=70 give prob 70, so the fitter parent1 wins 70% of disputed bits.
		double prob = getFitness(solutionToCombinerSolution(parent2))/(getFitness(solutionToCombinerSolution(parent1))+getFitness(solutionToCombinerSolution(parent2)))*100;
		for(int i=0; i<child.length; i++){
			if(parent1[i]==parent2[i]){
				child[i] = parent1[i];
			} else {
				Random rand = new Random();
				int randNum = rand.nextInt(100);
				if(randNum<prob){
					child[i] = parent1[i];
				} else {
					child[i] = parent2[i];
				}
			}
		}
		return child;
	}
	
	
	private boolean[] mutate(boolean[] solution, int t){
		//select n bits at random to mutate
		List<Integer> bitsToMutate = new ArrayList<Integer>();
		if(solution.length == 0) return solution;
		Random rand = new Random();
		int r = rand.nextInt(solution.length);
		for(int i=0; i<Math.min(m_num_bits_to_mutate, solution.length); i++){
			while(bitsToMutate.contains(r)){
				r = rand.nextInt(solution.length);
			}
			bitsToMutate.add(r);
		}
		for(int i:bitsToMutate){
			solution[i] = !solution[i];
		}
		return solution;
	}
	
	private boolean[] makeFeasible(boolean[] b){
		if(!isSolution(b)){
			//1. Find a node that covers max number of uncovered findings using HashMap… 
			List<Integer> uncovered = getUncoveredFindings(b);
			//2. Add node to the infeasible solution and redo steps 1 to 3
			Map<Integer,List<Integer>> notIncludedNodes = new HashMap<Integer,List<Integer>>();
			for(int i=0;i<getNodes().size(); i++){
				if(!b[i]){
					int w = getNumUncoveredFindingsWhichCovers(i,uncovered);
					if(!notIncludedNodes.containsKey(w)){
						notIncludedNodes.put(w, new ArrayList<Integer>());
					}
					notIncludedNodes.get(w).add(i);
				}
			}
			
			// Counts are computed once against the original uncovered set, then nodes are added
			// from the highest count down until coverage is complete.
			List<Integer> keys = new ArrayList<Integer>(notIncludedNodes.keySet());
			Collections.sort(keys,Collections.reverseOrder());
			for(Integer key:keys){
				for(Integer i:notIncludedNodes.get(key)){
					b[i] = true;
					if(isSolution(b)){
						//3. until solution is found
						return b;
					}
				}
			}			
		}
		return b;
	}
	
	private boolean[] removeDuplicates(boolean[] b){
		// Scans from the highest index down, so when two nodes cover the same findings, the
		// lower-indexed one is kept.
		for(int i=getNodes().size()-1; i>=0;i--){
			if(b[i]){
				b[i]=false;
				if(!isSolution(b)){
					b[i]=true;
				}
			}
		}
		return b;
	}
	
	private int getNumUncoveredFindingsWhichCovers(int node, List<Integer> findings){
		int num = 0;
		ArrayList<Integer> associatedFindings = new ArrayList<Integer>(getNodes().get(node).getAssociatedFindings().keySet());
		for (int i=0;i<associatedFindings.size();i++){
			if(findings.contains(associatedFindings.get(i))){
				num++;
			}
		}
		return num;
	}
	
	
	private boolean isSolution(boolean[] b){
		boolean[] covered = new boolean[getFindings().size()];		
		for(int i=0;i<b.length;i++){
			if(b[i]){
				// Finding ids index the covered array, so they must lie in 0..findings-1.
				for(Integer id:getNodes().get(i).getAssociatedFindings().keySet()){
					covered[id]=true;
				}
			}
		}
		return all_covered(covered);
	}
	
	private List<Integer> getUncoveredFindings(boolean[] b){
		boolean[] covered = new boolean[getFindings().size()];		
		for(int i=0;i<b.length;i++){
			if(b[i]){
				for(Integer id:getNodes().get(i).getAssociatedFindings().keySet()){
					covered[id]=true;
				}
			}
		}
		List<Integer> uncoveredFindings = new ArrayList<Integer>();
		for(int i=0;i<covered.length;i++){
			if(!covered[i]){
				uncoveredFindings.add(i);
			}
		}
		return uncoveredFindings;
	}
}
