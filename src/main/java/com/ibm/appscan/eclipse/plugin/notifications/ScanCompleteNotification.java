/*
 * Popup shown when a scan finishes, built on the Mylyn notification popup, which calls
 * configureShell and createContentArea while it opens the shell. The scan instance given to the
 * constructor decides the content. A Complete or Ready status gets a success message and a link
 * that opens the scan's issues through OpenHelper. Any other status gets a failure message
 * instead.
 */
package com.ibm.appscan.eclipse.plugin.notifications;

import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.utils.OpenHelper;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.client.ScanInstance;

import org.eclipse.mylyn.commons.ui.dialogs.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class ScanCompleteNotification extends AbstractNotificationPopup
{
  private ScanInstance m_instance;

  /**
   * Used to create the ScanCompleteNotification
   * @param display The display to use.
   * @param instance The scan instance information.
   */
  public ScanCompleteNotification(Display display, ScanInstance instance)
  {
    super(display);
    m_instance = instance;
  }

  @Override
  protected String getPopupShellTitle()
  {
    return Messages.getMessage("scan.complete.title"); //$NON-NLS-1$
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    // Set before the superclass configures the shell, so the popup is never smaller than 300 by
    // 100 pixels.
    newShell.setMinimumSize(300, 100);
    super.configureShell(newShell);
  }

  protected void createContentArea(Composite parent)
  {
    Label label = new Label(parent, SWT.NONE);

    String name = m_instance.getName();
    // Ready counts as success alongside Complete; every other status, null included, falls through
    // to the failure text.
    if (m_instance.getStatus() == ScanStatus.Complete || m_instance.getStatus() == ScanStatus.Ready)
    {
      label.setText(Messages.getMessage("scan.completed", name)); //$NON-NLS-1$
      // An empty label sits between the message and the link.
      new Label(parent, SWT.NONE);

      HyperlinkGroup group = new HyperlinkGroup(getShell().getDisplay());
      // Links in the group are underlined only while the pointer hovers over them.
      group.setHyperlinkUnderlineMode(HyperlinkGroup.UNDERLINE_HOVER);

      Hyperlink assessmentLink = new Hyperlink(parent, SWT.NONE);
      assessmentLink.setText(Messages.getMessage("open.scan.issues")); //$NON-NLS-1$
      assessmentLink.addHyperlinkListener(new HyperlinkAdapter() {
        public void linkActivated(HyperlinkEvent e)
        {
          OpenHelper.openScanIssues(m_instance);
        }
      });
      group.add(assessmentLink);
    }
    else
      label.setText(Messages.getMessage("scan.failed", name)); //$NON-NLS-1$
  }
}
