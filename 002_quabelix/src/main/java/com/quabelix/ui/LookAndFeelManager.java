package com.quabelix.ui;

import com.quabelix.io.LogManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.pushingpixels.substance.api.SubstanceCortex;
import org.pushingpixels.substance.api.SubstanceSkin;
import org.pushingpixels.substance.api.renderer.SubstanceDefaultComboBoxRenderer;
import org.pushingpixels.substance.api.skin.SkinInfo;

/**
 * All state is static. Registration and the Substance check are done once, intelliJTheme is
 * computed once and never reset, and darkTheme is cleared on each setLookAndFeel and skin change.
 */
public class LookAndFeelManager {

   /** A {@code String} indicating a look and feel property. */
    public static final String LOOK_AND_FEEL = "LookAndFeel";

    private static boolean registered = false;
    private static Boolean substanceAvailable = null;
    private static Boolean darkTheme = null;
    private static Boolean intelliJTheme = null;
    /**
     * Maps a Synthetica display name to its class name. It is filled only during registration, so
     * the Synthetica branch below matches only after that.
     */
    private static Map<String, String> syntheticaClassNames = new HashMap<>();


    /**
     * Set the look and feel to the specified type.
     * @param laf the look and feel to use
     */
    public static void setLookAndFeel(String laf) {
        // Cleared so isDarkTheme recomputes for the new look and feel.
        darkTheme = null; // reset value
        try {
            // Checks run in order: keywords, then a class name (contains '.'), then registered
            // Synthetica names, then Substance skins, then installed display names. Null or empty
            // selects the system look and feel.
            if (laf == null || laf.isEmpty() || laf.equalsIgnoreCase("default") || laf.equalsIgnoreCase("system") || laf.equalsIgnoreCase("native")) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } else if (laf.equalsIgnoreCase("cross")) {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } else if (laf.contains(".")) {
                UIManager.setLookAndFeel(laf);
            } else if (syntheticaClassNames.containsKey(laf)) {
                // These entries are put before setLookAndFeel so they are present when the look
                // and feel is installed.
                UIManager.put("Synthetica.license.info", new String[]{
                    "Licensee=Example Licensee",
                    "LicenseRegistrationNumber=YOUR-REGISTRATION-NUMBER",
                    "Product=Synthetica",
                    "LicenseType=Small Business License",
                    "ExpireDate=--.--.----",
                    "MaxVersion=3.3.999"
                });
                UIManager.put("Synthetica.license.key", "YOUR-SYNTHETICA-LICENSE-KEY");
                UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
                UIManager.setLookAndFeel(syntheticaClassNames.get(laf));
                if (laf.equals("Synthetica BlackStar Look and Feel")) {
                    // nothing specific is done for this theme
                }
            } else if (laf.startsWith("Substance - ")) {
                UIManager.setLookAndFeel("org.pushingpixels.substance.api.skin.SubstanceBusinessLookAndFeel");
                // For "Substance - Graphite" this gives "Graphite". If no skin matches, the
                // Business look and feel keeps its current skin.
                String skinName = laf.substring(laf.indexOf("-") + 2);
                Collection<SkinInfo> skins = SubstanceCortex.GlobalScope.getAllSkins().values();
                for (SkinInfo skin : skins) {
                    if (skin.getDisplayName().equals(skinName)) {
                        SubstanceCortex.GlobalScope.setSkin(skin.getClassName());
                        break;
                    }
                }
            } else if (!laf.equals("default")) {
                UIManager.LookAndFeelInfo[] installedLookAndFeels = UIManager.getInstalledLookAndFeels();
                // allMatch is true when no installed name equals laf; only then is registration
                // tried, and it runs once per JVM.
                boolean notFound = Stream.of(installedLookAndFeels).allMatch(
                        installedLaf -> {
                            if (!installedLaf.getName().equals(laf)) return true;
                            else return false;
                        });
                if (notFound) {
                    // Look and feel not found, try to register other ones
                    registerKnownLookAndFeels();
                    installedLookAndFeels = UIManager.getInstalledLookAndFeels();
                }
                for (UIManager.LookAndFeelInfo info : installedLookAndFeels) {
                    if (laf.equals(info.getName())) {
                        UIManager.setLookAndFeel(info.getClassName());
                        break;
                    }
                }
            }
        } catch (ClassNotFoundException ex) {
            LogManager.logInfo(laf + " look and feel not found in classpath, using default look and feel.");
        } catch (Exception ex) {
            LogManager.logError(ex);
        }
    }

    /**
     * Get the look and feel supported
     * @return the names of the installed look and feels and Substance skins
     */
    public static List<String> getInstalledNames() {
        // Registers first so the optional look and feels found on the classpath are listed too.
        registerKnownLookAndFeels();
        List<String> names = new ArrayList<>();
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            names.add(info.getName());
        }
        // Substance skins are not in UIManager.getInstalledLookAndFeels()
        names.addAll(getSubstanceNames());
        return names;
    }

    private static void registerKnownLookAndFeels() {
        if (registered) return; // already done
        // The flag is set before registering, so classes that fail are not retried on later calls.
        registered = true;

        String[] crossPlatformLafs = {
            "com.incors.plaf.kunststoff.KunststoffLookAndFeel",
            "com.shfarr.ui.plaf.fh.FhLookAndFeel",
            "org.compiere.plaf.CompiereLookAndFeel",
            "com.jgoodies.plaf.windows.ExtWindowsLookAndFeel",
            "com.jgoodies.plaf.plastic.PlasticLookAndFeel",
            "com.jgoodies.plaf.plastic.Plastic3DLookAndFeel",
            "com.birosoft.liquid.LiquidLookAndFeel",
            "net.sourceforge.mlf.metouia.MetouiaLookAndFeel",
            "de.muntjak.tinylookandfeel.TinyLookAndFeel",
            "my.client.plnf.wp.wood.WoodLookAndFeel",
            "com.pagosoft.plaf.PgsLookAndFeel",
            "com.digitprop.tonic.TonicLookAndFeel",
            "com.incors.plaf.alloy.AlloyLookAndFeel",
            "com.formdev.flatlaf.FlatLightLaf",
            "com.formdev.flatlaf.FlatDarkLaf",
            "de.javasoft.synthetica.standard.SyntheticaStandardLookAndFeel",
            "de.javasoft.synthetica.dark.SyntheticaDarkLookAndFeel",
            "de.javasoft.synthetica.aluoxide.SyntheticaAluOxideLookAndFeel",
            "de.javasoft.synthetica.blackeye.SyntheticaBlackEyeLookAndFeel",
            "de.javasoft.synthetica.blackmoon.SyntheticaBlackMoonLookAndFeel",
            "de.javasoft.synthetica.blackstar.SyntheticaBlackStarLookAndFeel",
            "de.javasoft.synthetica.blueice.SyntheticaBlueIceLookAndFeel",
            "de.javasoft.synthetica.bluelight.SyntheticaBlueLightLookAndFeel",
            "de.javasoft.synthetica.bluemoon.SyntheticaBlueMoonLookAndFeel",
            "de.javasoft.synthetica.bluesteel.SyntheticaBlueSteelLookAndFeel",
            "de.javasoft.synthetica.classy.SyntheticaClassyLookAndFeel",
            "de.javasoft.synthetica.greendream.SyntheticaGreenDreamLookAndFeel",
            "de.javasoft.synthetica.mauvemetallic.SyntheticaMauveMetallicLookAndFeel",
            "de.javasoft.synthetica.orangemetallic.SyntheticaOrangeMetallicLookAndFeel",
            "de.javasoft.synthetica.plain.SyntheticaPlainLookAndFeel",
            "de.javasoft.synthetica.silvermoon.SyntheticaSilverMoonLookAndFeel",
            "de.javasoft.synthetica.simple2d.SyntheticaSimple2DLookAndFeel",
            "de.javasoft.synthetica.skymetallic.SyntheticaSkyMetallicLookAndFeel",
            "de.javasoft.synthetica.whitevision.SyntheticaWhiteVisionLookAndFeel"
        };
        registerLookAndFeels(crossPlatformLafs);
    }

    private static void registerLookAndFeels(String... lookAndFeels) {
        for (String laf : lookAndFeels) {
            registerLookAndFeel(laf);
        }
    }

    private static boolean registerLookAndFeel(String className) {
        boolean updated = true;
        try {
            // License entries are added only when no key is set, so values already in UIManager
            // are not overwritten.
            if (className.startsWith("de.javasoft.synthetica") && UIManager.get("Synthetica.license.key") == null) {
                UIManager.put("Synthetica.license.info", new String[]{
                    "Licensee=Example Licensee",
                    "LicenseRegistrationNumber=YOUR-REGISTRATION-NUMBER",
                    "Product=Synthetica",
                    "LicenseType=Small Business License",
                    "ExpireDate=--.--.----",
                    "MaxVersion=3.3.999"
                });
                UIManager.put("Synthetica.license.key", "YOUR-SYNTHETICA-LICENSE-KEY");
                UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
            }
            // Instantiated to read its display name; a missing class makes this return false
            // without logging.
            LookAndFeel laf = (LookAndFeel) Class.forName(className).newInstance();
            if (className.startsWith("de.javasoft.synthetica")) {
                syntheticaClassNames.put(laf.getName(), className);
            }
            UIManager.installLookAndFeel(laf.getName(), className);
        } catch (Exception ex) {
            updated = false;
        }
        return updated;

    }

    private static List<String> getSubstanceNames() {
        List<String> names = new ArrayList<>();
        if (!hasSubstanceClass()) return names;
        try {
            Collection<SkinInfo> skins = SubstanceCortex.GlobalScope.getAllSkins().values();
            for (SkinInfo skin : skins) {
                names.add("Substance - " + skin.getDisplayName());
            }
        } catch (Throwable e) {
            // not important, just no skin from classpath
        }
        return names;
    }

    /**
     * Create a combo box showing all Substance theme installed
     * @return a JComboBox or null if the skins could not be retrieved
     * @throws NoClassDefFoundError if org.pushingpixels.substance.* classes are not available
     */
    public static JComboBox createRadianceSkinsCombo() {
        Collection<SkinInfo> skins;
        try {
            skins = SubstanceCortex.GlobalScope.getAllSkins().values();

        } catch (Exception ex) {
            return null;
        }
        // Items are SkinInfo objects; the renderer below shows their display names.
        JComboBox combo = new JComboBox(new ArrayList<SkinInfo>(skins).toArray());
        SubstanceSkin laf = SubstanceCortex.GlobalScope.getCurrentSkin();
        if (laf != null) {
            for (SkinInfo skin : skins) {
                if (skin.getDisplayName().equals(laf.getDisplayName())) {
                    combo.setSelectedItem(skin);
                    break;
                }
            }
        }
        combo.setRenderer(new SubstanceDefaultComboBoxRenderer(combo) {
            @Override
            public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
                Component comp = super.getListCellRendererComponent(list,
                    ((SkinInfo) value).getDisplayName(), index, isSelected, cellHasFocus);
                return comp;
            }
        });
        combo.addActionListener(event -> {
            // Deferred so the skin changes after the combo has finished its action event.
            SwingUtilities.invokeLater(() -> {
                SubstanceCortex.GlobalScope.setSkin(((SkinInfo) combo.getSelectedItem()).getClassName());
                darkTheme = null; // The new skin may be dark or light
            });
        });
        return combo;
    }

    /**
     * Does Substance look and feel's classes are avalaible in classpath
     * @return true if Substance theme are available
     */
    public static boolean hasSubstanceClass() {
        if (substanceAvailable != null) return substanceAvailable;
        try {
            // Loaded without initializing, through the framework's class loader. The result is
            // cached for the JVM.
            Class.forName("org.pushingpixels.substance.api.skin.SubstanceBusinessLookAndFeel",
                false, LookAndFeelManager.class.getClassLoader());
            substanceAvailable = true;
        } catch (ClassNotFoundException e) {
            substanceAvailable = false;
        }
        return substanceAvailable;
    }

    /**
     * Is the current look and feel a Substance LnF
     * @return true if current look and feel belong to Substance
     */
    public static boolean isSubstanceLnF() {
        if (!hasSubstanceClass()) return false;
        String laf = UIManager.getLookAndFeel().getClass().getName();
        return laf.startsWith("org.pushingpixels.substance");
    }

    /**
     * Is the current look and feel is IntelliJ
     * @return true if current look and feel belong to IntelliJ
     */
    public static boolean isIntelliJLnF() {
        if (intelliJTheme != null) return intelliJTheme;
        String laf = UIManager.getLookAndFeel().getClass().getName();
        intelliJTheme = laf.startsWith("com.intellij.ide.ui.laf.");
        return intelliJTheme;
    }

    /**
     * Is the current look and feel a dark theme
     * @return true if current look and feel has been guessed as dark
     */
    public static boolean isDarkTheme() {
        if (darkTheme != null) return darkTheme;
        String laf = UIManager.getLookAndFeel().getName();
        // Name checks are case-sensitive.
        if (laf.contains("Darcula")) darkTheme = true;
        if (laf.contains("Dark")) darkTheme = true;
        laf = UIManager.getLookAndFeel().getClass().getName();
        // For Substance the skin name decides and overrides any name-based answer; skins
        // containing "Graphite", plus Twilight, Raven and Night Shade, count as dark.
        if (laf.equals("org.pushingpixels.substance.api.skin.SubstanceBusinessLookAndFeel")) {
            // Substance dark themes
            laf = SubstanceCortex.GlobalScope.getCurrentSkin().getDisplayName();
            darkTheme = laf.contains("Graphite") || laf.equals("Twilight") || laf.equals("Raven") || laf.equals("Night Shade");
        }
        // Null here means no rule matched. The result is cached until the next setLookAndFeel.
        if (darkTheme == null) darkTheme = false; // if not dark or set to dark before, then must be light

        return darkTheme;
    }

}
