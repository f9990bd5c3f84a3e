/*
 * Common frame for the plugin's title-area dialogs. It sets the title image and builds a
 * two-column inner composite that subclasses fill through createInnerDialogArea. It calls validate
 * once the button bar exists, sizes the shell to the subclass's width hint and centres it on the
 * parent, and disposes the title image on close.
 */
package com.ibm.appscan.eclipse.plugin.dialogs;

import com.ibm.appscan.eclipse.plugin.Activator;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Common base class for the plugin's dialogs
 */
public abstract class BaseDialog extends TitleAreaDialog {

  /**
   * Created in the constructor and owned by the dialog; close disposes it.
   */
  private Image m_img = null;

  public BaseDialog(Shell parentShell) {
    super(parentShell);
    setHelpAvailable(false);
    ImageDescriptor desc = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/AppScan_64.gif"); //$NON-NLS-1$
    if (desc != null) {
      m_img = desc.createImage();
      if (m_img != null)
        setTitleImage(m_img);
    }
  }

  /**
   * Called to let subclasses add their controls to the inner two-column composite
   * of the dialog area.
   */
  protected void createInnerDialogArea(final Composite inner) {
  }

  @Override
  protected Control createDialogArea(final Composite parent) {
    final Composite composite = (Composite) super.createDialogArea(parent);
    final Composite inner = new Composite(composite, SWT.NONE);
    inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 20;
    layout.marginHeight = 10;
    inner.setLayout(layout);
    createInnerDialogArea(inner);
    return composite;
  }

  protected abstract void validate();

  @Override
  protected Control createButtonBar(Composite parent) {
    final Control buttonBar = super.createButtonBar(parent);
    // Runs after super.createButtonBar so the buttons exist when subclasses check their state.
    validate();
    return buttonBar;
  }

  protected abstract int getWidthHint();

  @Override
  public void create() {
    super.create();

    final Shell shell = getShell();
    // make the shell the right size for the dialog area.
    Point p = shell.computeSize(getWidthHint(), SWT.DEFAULT, true);
    // The width comes from getWidthHint and the height is computed for that width.
    shell.setSize(p);
    Composite parent = shell.getParent();
    if (parent != null) {
      Point pLoc = parent.getLocation();
      Point pSize = parent.getSize();
      // Example: a parent at (100,100) of size 800x600 has its centre at (500,400), so a 400x300
      // shell is placed at (300,250).
      Point pCenter = new Point(pLoc.x + pSize.x / 2, pLoc.y + pSize.y / 2);
      shell.setLocation(pCenter.x - p.x / 2, pCenter.y - p.y / 2);
    }
    else {
      // Without a parent the shell is offset from the screen origin by half its own size.
      shell.setLocation(p.x / 2, p.y / 2);
    }
  }

  @Override
  public boolean close() {
    // The image is disposed after super.close, whatever close returned.
    boolean close = super.close();
    if (m_img != null)
      m_img.dispose();
    return close;
  }

}
