/*
 * Shows a login form, chooses which login type to use and runs the login in the background. The
 * constructor fixes m_type. createInnerDialogArea then builds labels and an extra control that
 * depend on that type: a browser link for ASoC_Federated, a "persist" checkbox otherwise. validate
 * keeps OK enabled only while both fields hold text. okPressed locks the controls and passes the
 * typed values to LoginHandler on a Job. The Job's result then either closes the dialog or shows
 * an error and unlocks the controls.
 */
package com.ibm.appscan.eclipse.plugin.dialogs;

import com.ibm.appscan.cli.cloud.auth.handlers.LoginHandler;
import com.ibm.appscan.cli.cloud.auth.handlers.LoginType;
import com.ibm.appscan.common.utils.ServerUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.utils.EclipsePluginUtil;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Login dialog.
 */
public class LoginDialog extends BaseDialog {
    private Text m_username, m_password;
    /**
     * Created only for the non-federated login types, so it stays null when m_link is set.
     */
    private Button m_persist = null;
    /**
     * Created only for ASoC_Federated, so it stays null when m_persist is set.
     */
    private Link m_link = null;
    /**
     * Default login type, kept only when the constructor finds development mode.
     */
    private LoginType m_type = LoginType.ASoC;
    
    /**
     * The Constructor.
     * 
     * @param parentShell
     *            The parent shell.
     */
    public LoginDialog(Shell parentShell) {
        super(parentShell);
               
        // Determine which type of login to use.
        if (!SystemUtil.isDevelopment()) {
            // Outside development mode, ServerUtil.useBlueMix decides between Bluemix and
            // ASoC_Federated, so plain ASoC is only ever used in development.
            if (ServerUtil.useBlueMix()) {
                m_type = LoginType.Bluemix;
            } else {
                m_type = LoginType.ASoC_Federated;
            }
        }
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(Messages.getMessage("label.login")); //$NON-NLS-1$
        
        super.configureShell(newShell);
    }
    
    @Override
    protected void validate() {
        // OK is enabled only when both fields are non-empty. Whitespace counts as text, so a
        // single space is enough to enable it.
        getButton(IDialogConstants.OK_ID).setEnabled(!m_username.getText().isEmpty() && !m_password.getText().isEmpty());
    }
    
    @Override
    protected void createInnerDialogArea(Composite inner) {       
        setTitle(Messages.getMessage("label.login.title")); //$NON-NLS-1$
       
        String labelUsername = "label.username"; //$NON-NLS-1$
        String labelPassword = "label.password"; //$NON-NLS-1$
        // ASoC uses the username and password keys. Bluemix swaps only the first label for a
        // binding id. ASoC_Federated swaps both labels for key id and key secret.
        if (m_type == LoginType.Bluemix) {
            labelUsername = "label.bindingid"; //$NON-NLS-1$
        } else if (m_type == LoginType.ASoC_Federated) {
            labelUsername = "label.key.id"; //$NON-NLS-1$
            labelPassword = "label.key.secret"; //$NON-NLS-1$
        }
        
        new Label(inner, SWT.NONE).setText(Messages.getMessage(labelUsername));
        m_username = new Text(inner, SWT.BORDER | SWT.SINGLE);
        m_username.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        // Each edit re-runs validate, so the OK button follows the current contents of both
        // fields.
        m_username.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                validate();
            }
        });
        
        new Label(inner, SWT.NONE).setText(Messages.getMessage(labelPassword));
        m_password = new Text(inner, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        m_password.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        m_password.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                validate();
            }
        });
        
        // Spacer
        new Label(inner, SWT.NONE);
        
        Composite composite = new Composite(inner, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        
        // Federated logins get a link to a web login page instead of the persist checkbox.
        // okPressed therefore treats a missing checkbox as persist = true.
        if (m_type == LoginType.ASoC_Federated) {
            composite.setLayout(new GridLayout());
            m_link = new Link(composite, SWT.NONE);
            m_link.setLayoutData(new GridData(SWT.RIGHT, GridData.FILL, true, false));
            m_link.setText(new StringBuilder("<a>").append(Messages.getMessage("label.asoc.link")).append("</a>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            m_link.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    try {
                        // The URL is the SCX server string followed by /api/ideclientuilogin.
                        // String.valueOf turns a null server into the text "null", which has no
                        // protocol and makes new URL throw. That failure, like a browser failure,
                        // is logged through the Activator and shown in an error dialog.
                        PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
                                .openURL(new URL(new StringBuilder(String.valueOf(WebServiceUtil.getSCXServer())).append("/api/ideclientuilogin").toString())); //$NON-NLS-1$
                    } catch (Exception e) {
                        Activator.getDefault().handle(e);
                        MessageDialog.openError(getShell(), EclipsePluginUtil.DIALOG_TITLE, e.getMessage());
                    }
                }
            });
        } else {
            // Two columns place the checkbox beside its wrapping label. SWT.TOP keeps the box
            // level with the first line when the label wraps.
            composite.setLayout(new GridLayout(2, false));
            m_persist = new Button(composite, SWT.CHECK);
            m_persist.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false));
            
            Label label = new Label(composite, SWT.WRAP);
            label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            label.setText(Messages.getMessage("label.persist")); //$NON-NLS-1$
        }
    }
    
    @Override
    protected int getWidthHint() {
        return 400;
    }
    
    private void toggleControls(boolean enabled) {
        m_username.setEnabled(enabled);
        m_password.setEnabled(enabled);
        // Exactly one of m_persist and m_link is created in createInnerDialogArea, so the else
        // branch always has a link to toggle.
        if (m_persist != null) {
            m_persist.setEnabled(enabled);
        } else {
            m_link.setEnabled(enabled);
        }
        getButton(IDialogConstants.OK_ID).setEnabled(enabled);
        getButton(IDialogConstants.CANCEL_ID).setEnabled(enabled);
    }
    
    @Override
    protected void okPressed() {
        // Disabling every control, including OK and Cancel, stops a second submission or a cancel
        // while the background login is running.
        toggleControls(false);
        
        // Widget values are read here on the UI thread, because the Job below runs on another
        // thread and cannot touch SWT widgets.
        final String username = m_username.getText();
        final char[] password = m_password.getText().toCharArray();
        final boolean persist = m_persist == null ? true : m_persist.getSelection();
        
        // super.okPressed is not called, so the dialog stays open until the Job reports success.
        new Job(Messages.getMessage("label.login")) {//$NON-NLS-1$
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    final boolean success = new LoginHandler().login(username, password, SystemUtil.isDevelopment(), persist, m_type);
                    
                    // The login result is handed back to the display thread with asyncExec,
                    // because close, setErrorMessage and toggleControls all touch widgets.
                    getShell().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                close();
                            } else {
                                setErrorMessage(Messages.getMessage("login.failed")); //$NON-NLS-1$
                                toggleControls(true);
                            }
                        }
                    });
                    
                    // The Job reports OK even when login fails, because the failure is shown in
                    // the dialog instead.
                    return Status.OK_STATUS;
                }
            }.schedule();
    }
}
