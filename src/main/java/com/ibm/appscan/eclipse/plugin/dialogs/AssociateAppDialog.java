/*
 * Lets the user pick one of the given applications from a read-only combo, with the caller's
 * reason shown as a warning message. The entry whose label matches the default name, ignoring
 * case, is preselected, otherwise the first entry. okPressed stores the selection, and getApp
 * returns it after open reports OK. The setters take effect only if called before open, because
 * their values are read when the shell and dialog area are built.
 */
package com.ibm.appscan.eclipse.plugin.dialogs;

import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.scans.client.Application;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AssociateAppDialog extends BaseDialog {

  private Collection<Application> m_apps;
  private Application m_app = null;
  private String m_reason = null;
  private String m_name = null;
  private String m_text = null;
  private String m_title = null;
  private ComboViewer m_appCombo;

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public AssociateAppDialog(Shell parentShell, Collection<Application> apps) {
    super(parentShell);
    m_apps = apps;
    m_text = Messages.getMessage("label.assoc"); //$NON-NLS-1$
    m_title = Messages.getMessage("label.assoc.title"); //$NON-NLS-1$
    // Sorts the caller's collection in place: it must be a List of mutually comparable
    // Applications, or the cast or the sort throws.
    Collections.sort((List) m_apps);
  }

  public void setReason(String reason) {
    m_reason = reason;
  }
  
  public void setDefaultName(String name) {
    m_name = name;
  }
  
  public void setTextString(String text) {
    m_text = text;
  }
  
  public void setTitleString(String title) {
    m_title = title;
  }
  
  @Override
  protected void configureShell(Shell newShell) {
    newShell.setText(m_text);
    super.configureShell(newShell);
  }

  /**
   * Returns the first application whose label equals the name ignoring case, e.g. "myapp" matches
   * "MyApp"; null when none matches.
   */
  private Application findApplication(String name) {
    for (Application app : m_apps) {
      if (app.getLabel().equalsIgnoreCase(name))
        return app;
    }
    return null;
  }
  
  @Override
  protected void validate() {
  }

  private void createAppSelection(Composite inner) {
    Label applabel = new Label(inner, SWT.NONE);
    applabel.setText(Messages.getMessage("label.app")); //$NON-NLS-1$
    Combo combo = new Combo(inner, SWT.DROP_DOWN | SWT.READ_ONLY);
    combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    m_appCombo = new ComboViewer(combo);
    m_appCombo.setContentProvider(ArrayContentProvider.getInstance());
    m_appCombo.setLabelProvider(new AppLabelProvider());

    m_appCombo.setInput(m_apps);

    // Falls back to index 0 when there is no default name or no label matches it.
    Application app = (m_name == null) ? null : findApplication(m_name);
    if (app == null)
      combo.select(0);
    else
      m_appCombo.setSelection(new StructuredSelection(app));
  }

  @Override
  protected void createInnerDialogArea(Composite inner) {
    setTitle(m_title);
    setMessage(m_reason, IMessageProvider.WARNING);
    createAppSelection(inner);
  }

  @Override
  protected int getWidthHint() {
    return 400;
  }

  @Override
  protected void okPressed() {
    IStructuredSelection selection = (IStructuredSelection) m_appCombo.getSelection();
    // The first selected element, or null if the combo has no selection; m_app stays null when the
    // dialog is cancelled.
    m_app = (Application) selection.getFirstElement();
    super.okPressed();
  }

  public Application getApp() {
    return m_app;
  }



}
