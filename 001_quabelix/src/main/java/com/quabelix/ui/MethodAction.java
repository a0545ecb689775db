package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

/**
 * Action that call a method on an object.
 * When the menu action is clicked or the toolbar button is pressed,
 * the method will be called.
 */
final class MethodAction extends AbstractAction {

  private final Object target;
  private final String methodName;
  private final MenuFactory actionManager;

  /**
   * Construct an action to call the method of an object.
   * @param actionManager the action manager
   * @param target the object to call the method on
   * @param methodName the method to call on the object
   */
  MethodAction(MenuFactory actionManager, Object target, String methodName) {
    this.actionManager = actionManager;
    this.target = target;
    this.methodName = methodName;
  }


  // Javadoc inherited
  public final void actionPerformed(ActionEvent e) {

    if (target instanceof String && ((String) target).startsWith("http://")) {
      // If we want to open a web page
      BrowserControl.openBrowser((String) target);
      return;
    }
    // Call the method on the object
    String usedMethodName = MenuFactory.stripMnemonic(actionManager, methodName);
    // Lowercasing the first letter maps an action name such as "Save" to the method save().
    if (Character.isUpperCase(usedMethodName.charAt(0))) { // convert to lowercase to find the method
      usedMethodName = Character.toLowerCase(usedMethodName.charAt(0)) + usedMethodName.substring(1);
    }
    try {
      // Only public methods without parameters are found. A missing method is printed and the
      // action does nothing. Exceptions from the call are printed, not rethrown.
      Method method = target.getClass().getMethod(usedMethodName, null);
      method.invoke(target, null);
    } catch (NoSuchMethodException nsme) {
        System.out.println("Method " + usedMethodName + " not found in " + target.getClass().getName());
    } catch (Exception ex) {
        ex.printStackTrace();
    }
  }


}
