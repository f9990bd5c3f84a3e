// Stands in for the IntelliJ platform's com.intellij.icons.AllIcons (not served): the platform's icons.
// The stand-in draws small plain symbols.
package com.intellij.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Platform icons.
 */
public class AllIcons {

	/**
	 * Action icons.
	 */
	public static class Actions {
		/** Refresh: a ring. */
		public static final Icon Refresh = draw('o');
		/** Exclude: a minus. */
		public static final Icon Exclude = draw('-');
		/** Delete: a cross. */
		public static final Icon Delete = draw('x');
	}

	private static Icon draw(char symbol) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// One fixed grey is used for every theme, while the platform's icons have dark-theme
		// variants.
		g.setColor(new Color(0x6E6E6E));
		g.setStroke(new BasicStroke(2));
		if (symbol == 'o')
			g.drawOval(3, 3, 10, 10);
		else if (symbol == '-')
			g.drawLine(3, 8, 13, 8);
		else {
			g.drawLine(4, 4, 12, 12);
			g.drawLine(12, 4, 4, 12);
		}
		g.dispose();
		return new ImageIcon(image);
	}
}
