package com.quabelix.ui;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows information about the application.
 */
public class AboutPanel extends HeaderPanel
{
  private Application app;
  private JButton jbClose;

  public AboutPanel(Application app)
  {
    this.app = app;
    initUI();
  }
  
  public void initUI()
  {
    String name = app.getProperty("Application.name");
    String version = app.getProperty("Application.version");
    String appTitle = name + " " + version;

    String description = app.getProperty("Application.description");

    JPanel authorInfo = new JPanel();
    authorInfo.setLayout(new BoxLayout(authorInfo, BoxLayout.Y_AXIS));
    // The homepage value is joined to license.html with no separator, so it must end with a slash
    // to form the license address.
    String copyrightUrl = app.getProperty("Application.homepage") + "license.html";
    JComponent jlCopyright = BrowserControl.getLink(copyrightUrl, app.getProperty("Application.copyright"), null);
    JPanel privatePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    privatePanel.add(jlCopyright);
    privatePanel.add(new JLabel(" "));
    privatePanel.add(new JLabel(app.getProperty("Application.vendor")));

    authorInfo.add(privatePanel);

    JLabel jlHomepage = new JLabel(app.getTranslation("HomePage") + ": ");
    String homePageUrl = app.getProperty("Application.homepage");
    JComponent jlHomepageLink = BrowserControl.getLink(homePageUrl, null, null);
    privatePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    privatePanel.add(jlHomepage);
    privatePanel.add(jlHomepageLink);
    authorInfo.add(privatePanel);

    String javaInfo = app.getTranslation("InfoSystem") + ": " + System.getProperty("os.name") + "; Java "
        + System.getProperty("java.version");
    addLabel(javaInfo, authorInfo);

    // The Close action is looked up with this panel as its target. The button built from it is
    // kept so callers can reach it through getCloseButton().
    Action closeAction = app.getActionContext().getAction("Close", this, false);
    jbClose = new JButton(closeAction);
    initUI(appTitle, description, authorInfo, new JButton[] { jbClose });
  }
  
  public JButton getCloseButton()
  {
    return jbClose;
  }
  
  public void close()
  {
    // The panel must already be inside a window: getTopLevelAncestor() returns null outside any
    // hierarchy, and the cast fails if the top component is not a Window.
    Window ancestor = (Window) getTopLevelAncestor();
    ancestor.dispose();
  }
}
