/*
 * Shows each combo entry by its Application label; an element that is not an Application fails the
 * cast.
 */
package com.ibm.appscan.eclipse.plugin.dialogs;

import com.ibm.appscan.scans.client.Application;

import org.eclipse.jface.viewers.LabelProvider;

public class AppLabelProvider extends LabelProvider {

  public AppLabelProvider() {
  }

  @Override
  public String getText(Object element) {
    return ((Application)element).getLabel();
  }

}
