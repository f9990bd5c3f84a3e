// Stand-in for the notification popup of the Mylyn commons UI bundle (org.eclipse.mylyn.commons.ui),
// which is not served: the members the Eclipse plug-in (041) calls. A small tool window without
// trim, at the lower right of the display, with a title line above the subclass's content; with
// fading enabled it closes itself after a few seconds.
package org.eclipse.mylyn.commons.ui.dialogs;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A popup that tells the user of an event.
 */
public abstract class AbstractNotificationPopup extends Window {

	/** Milliseconds before a fading popup closes. */
	private static final int DELAY_CLOSE = 8000;

	private Display m_display;
	private Shell m_parent;
	private boolean m_fadingEnabled;

	/**
	 * @param display the display to open on.
	 */
	public AbstractNotificationPopup(Display display) {
		this(display, new Shell(display));
	}

	private AbstractNotificationPopup(Display display, Shell parent) {
		super(parent);
		setShellStyle(SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
		m_display = display;
		m_parent = parent;
	}

	/**
	 * @return the title shown above the content.
	 */
	protected String getPopupShellTitle() {
		return "Notification"; //$NON-NLS-1$
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getPopupShellTitle());
		newShell.setLayout(new GridLayout());
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite outer = new Composite(parent, SWT.BORDER);
		outer.setLayout(new GridLayout());
		outer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label title = new Label(outer, SWT.NONE);
		title.setFont(JFaceResources.getBannerFont());
		title.setText(getPopupShellTitle());
		Composite content = new Composite(outer, SWT.NONE);
		content.setLayout(new GridLayout(2, false));
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createContentArea(content);
		return outer;
	}

	/**
	 * Fills the content area, a composite with a two-column grid layout.
	 * 
	 * @param parent the content area.
	 */
	protected void createContentArea(Composite parent) {
	}

	/**
	 * @param fadingEnabled true to close the popup by itself after a few seconds.
	 */
	public void setFadingEnabled(boolean fadingEnabled) {
		m_fadingEnabled = fadingEnabled;
	}

	/**
	 * Opens the popup at the lower right of the display, without blocking.
	 */
	@Override
	public int open() {
		create();
		Shell shell = getShell();
		shell.pack();
		Point size = shell.getSize();
		Rectangle area = m_display.getClientArea();
		shell.setLocation(area.x + area.width - size.x - 10, area.y + area.height - size.y - 10);
		// With fading on, this stub only closes the popup once the delay has passed, while the
		// Mylyn popup fades in and out by changing the shell's transparency.
		if (m_fadingEnabled) {
			m_display.timerExec(DELAY_CLOSE, new Runnable() {
				@Override
				public void run() {
					close();
				}
			});
		}
		setBlockOnOpen(false);
		return super.open();
	}

	/**
	 * Closes the popup and its hidden parent shell.
	 */
	@Override
	public boolean close() {
		boolean closed = getShell() == null || getShell().isDisposed() || super.close();
		if (closed && !m_parent.isDisposed())
			m_parent.dispose();
		return closed;
	}
}
