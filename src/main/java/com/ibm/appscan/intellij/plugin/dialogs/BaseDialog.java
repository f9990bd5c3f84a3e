package com.ibm.appscan.intellij.plugin.dialogs;

import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.utils.IconsUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Base class for dialog boxes in the plug-in, allowing easier management of panels and buttons
 *
 */
public abstract class BaseDialog {
	
	// The dialog panel
	private JPanel m_dialogPanel;

	// The dialog message panel
	private JPanel m_messagePanel;
	
	// The OK button
	private final JButton m_okayButton = new JButton(Messages.getMessage("label.ok")); //$NON-NLS-1$
	
	// The cancel button 
	private final JButton m_cancelButton = new JButton(Messages.getMessage("label.cancel")); //$NON-NLS-1$
	
	/**
	 * Instantiates a new base dialog.
	 */
	public BaseDialog() {
		m_dialogPanel = new JPanel(new BorderLayout(5, 5));
		m_messagePanel = new JPanel(new GridLayout(0,1,5,5));
		// Calls an overridable method from the constructor, so subclass fields are unset when it
		// runs. A subclass field with an initializer would overwrite any value assigned during
		// this call.
		initializeDialogPanel();
	}
	
	/**
	 * Initialize the inner structure of the dialog panel.
	 */
	protected void initializeDialogPanel() {
		// Each call builds a new message panel, so error labels must be added after the last call.
		m_messagePanel = new JPanel(new GridLayout(0,1,5,5));
		m_dialogPanel.add(m_messagePanel, BorderLayout.NORTH);
		
		// On the pass made from the constructor, subclass getMessage implementations that read
		// their own fields return null.
		JLabel dialogMessage = new JLabel(getMessage(), SwingConstants.LEADING);
		dialogMessage.setForeground(getColor());
		m_messagePanel.add(dialogMessage);
		
		// Listeners are added again on every call to initializeDialogPanel.
		initializeDialogButtons();
	}
	
	/**
	 * Set the error message on top of the dialog
	 */
	protected void setDialogErrorMessage() {
		if(getErrorMessage() != null ) {
			JLabel dialogErrorMessage = new JLabel(getErrorMessage(), SwingConstants.LEADING);
			dialogErrorMessage.setForeground(getErrorColor());		
			getMessagePanel().add(dialogErrorMessage);
			
		}
	}

	/**
	 * Initialize the dialog buttons
	 */
	protected void initializeDialogButtons() {
		
		m_okayButton.addActionListener(
	            new ActionListener(){
	              public void actionPerformed(ActionEvent e) {
	                  // Walks up from the clicked button to its JOptionPane. setValue closes the
	                  // dialog and sets the value showConfirmDialog returns.
	                  JOptionPane pane = getOptionPane((JComponent)e.getSource());
	                  pane.setValue(m_okayButton);
	              }
	            }
		);
		
	    m_cancelButton.addActionListener(
	            new ActionListener(){
	              public void actionPerformed(ActionEvent e) {
	                  JOptionPane pane = getOptionPane((JComponent)e.getSource());
	                  pane.setValue(m_cancelButton);
	              }
	            }
		);
	}
	
	/**
	 * Show confirm dialog.
	 *
	 * @return the int
	 */
	public int showConfirmDialog() {
		// The buttons themselves are the options, so the result is the index of the clicked one:
		// OK gives 0 and Cancel gives 1. Closing the window gives JOptionPane.CLOSED_OPTION (-1).
		int choice = JOptionPane.showOptionDialog(
				null,
				m_dialogPanel,
				getTitle(),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				getIcon(),
				new Object[] {m_okayButton, m_cancelButton},
				m_okayButton
		);
		
		return choice;
	}

	/**
	 * Retrieves the JOptionPane containing the component provided.
	 *
	 * @param parent the parent
	 * @return the option pane
	 */
	protected JOptionPane getOptionPane(JComponent parent) {
		// Precondition: the component sits inside a JOptionPane, because the recursion stops only
		// when it reaches one.
		JOptionPane pane = null;
		if (!(parent instanceof JOptionPane)) {
			pane = getOptionPane((JComponent)parent.getParent());
		} else {
			pane = (JOptionPane) parent;
		}
		return pane;
	}

	/**
	 * Get the dialog panel.
	 *
	 * @return the dialog panel
	 */
	protected JPanel getDialogPanel() {
		return m_dialogPanel;
	}
	
	/**
	 * Get the error message panel.
	 *
	 * @return the message panel
	 */
	protected JPanel getMessagePanel() {
		return m_messagePanel;		
	}
	
	/**
	 * Gets the confirmation dialog title.
	 *
	 * @return the dialog title
	 */
	protected abstract String getTitle();
	
	/**
	 * The message to be displayed.
	 *
	 * @return the message
	 */
	protected abstract String getMessage();
	
	/**
	 * The error message to be displayed.
	 *
	 * @return the message
	 */
	protected abstract String getErrorMessage();
	
	/**
	 * The color of the label text
	 * @return color
	 */
	protected Color getColor() {
		return Color.black;
	}
	
	/**
	 * The color of the error label text
	 * @return color
	 */
	public Color getErrorColor(){
		return Color.RED;
	}
	
	/**
	 * Logo to display at top-left of the dialog
	 * @return a Icon object
	 */
	protected Icon getIcon() {
		return IconsUtil.APPSCAN_LOGO_40;
	}

	/**
	 * Gets the ok button.
	 *
	 * @return the ok button
	 */
	protected JButton getOkButton() {
		return m_okayButton;
	}

	/**
	 * Gets the cancel button.
	 *
	 * @return the cancel button
	 */
	protected JButton getCancelButton() {
		return m_cancelButton;
	}

	/**
	 * Try to pull the necessary data from the dialog for use.
	 *
	 * @return the char[] values of the dialog fields
	 */
	public abstract List<char[]> okPressed();
}
