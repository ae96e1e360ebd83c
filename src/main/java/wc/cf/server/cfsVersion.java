/*
 * Supplies product naming and version strings. main is a command-line query: it reads the version,
 * build number and release date from a manifest file relative to the working directory and prints
 * one value chosen by the first argument. The constructor builds the title, HTML title and version
 * lines on VersionBase from the propsVersion properties, falling back to built-in defaults, and
 * getName builds a one-line name from the same properties without creating an instance.
 */
package wc.cf.server;

import java.util.Date;
import java.util.Locale;

import unnamed.JarResources;
import unnamed.LinkHelper;
import unnamed.LocalizedDateFormat;
import unnamed.StringUtil;
import unnamed.VersionBase;

import wc.utils.utilProperties;

public class cfsVersion extends VersionBase {
    public static void main (String[] args) {
        JarResources r = new JarResources();
        // The manifest path is relative, so this only works when run from the directory that
        // contains build/classes.
        r.load("build/classes/META-INF/MANIFEST.MF");

        String ver = r.getValue("cyfin-version");
        String bld = r.getValue("build-number");
        String date = r.getValue("release-date");

        // A trailing ".0" is dropped only from versions longer than five characters: "10.2.0"
        // becomes "10.2", while "1.2.0" is left as it is.
        if (ver.endsWith(".0") && ver.length() > 5) {
            ver = ver.substring(0, ver.length() - 2);
        }

        // With no argument it prints a fixed product prefix, "v" and the version with its periods
        // removed; for example, "10.2" prints as that prefix plus v102.
        if (args.length == 0) {
            // strip out the period
            System.out.println("Cyfin v" + StringUtil.stripChars(ver, "."));
        } else if (args[0].equalsIgnoreCase("get_release_date")) {
            // return the date in epoch format

            try {
                LocalizedDateFormat _df =
                    new LocalizedDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);
                // The release date must match the English "MMM dd, yyyy HH:mm:ss" pattern; a date
                // that does not parse prints nothing, and a parsed one prints as epoch
                // milliseconds.
                Date dt = _df.parse(date);
                System.out.println(dt.getTime());
            } catch (Exception e) {
                // no print
            }

        } else if (args[0].equalsIgnoreCase("get_version_long")) {
            // return the version with the period
            System.out.println(ver);
        } else if (args[0].equalsIgnoreCase("get_version")) {
            // return the version without the period
            System.out.println(StringUtil.stripChars(ver, "."));
        } else if (args[0].equalsIgnoreCase("short")) {
            // return the version without the period
            System.out.println(StringUtil.stripChars(ver, "."));
        } else if (args[0].equalsIgnoreCase("build_number")) {
            System.out.println(bld);
        } else {
            // Any unrecognised option falls back to the version without periods, the same output
            // as "get_version" and "short".
            System.out.println(StringUtil.stripChars(ver, "."));
        }
    }

    public cfsVersion() {
        utilProperties p = new utilProperties("propsVersion");

        setProduct(p.getString("product", "Brightpeak"));
        setSubProduct(p.getString("subProduct", "Reporter"));

        // The separator is a single space only when the subproduct is non-empty, so an empty
        // subproduct leaves no trailing space in the titles.
        separator = "";
        if (getSubProduct().equals("") == false) {
            separator = " ";
        }

        setShortName(p.getString("shortName", "cfs"));
        setDescription(p.getString("description", "Logfile Server"));

        String szCopyright = p.getString("copyrightSymbol", "tm");

        // The symbol check ignores case, but the symbol is printed as configured; only a "tm"
        // value gets the parenthesised form in the plain title, while other symbols appear only in
        // the HTML title.
        if (szCopyright.equals("")) {
           setTitleText(getBaseTitle() + separator + getSubProduct());
           setHtmlTitleText(getBaseTitle() + separator + getSubProduct());
        } else if (szCopyright.toLowerCase().equals("tm")) {
           setTitleText(getBaseTitle() + "(" + szCopyright + ")" + separator +
           getSubProduct());

           setHtmlTitleText(getBaseTitle() +
                            "<FONT CLASS=TitleSmall><SUP>" + szCopyright +
                            "</SUP></FONT>"+ separator + getSubProduct());
        } else {
           setTitleText(getBaseTitle() + separator + getSubProduct());

           setHtmlTitleText(getBaseTitle() +
                            "<FONT CLASS=TitleSmall><SUP>" + szCopyright +
                            "</SUP></FONT>" + separator + getSubProduct());
        }

        setSpecialVersionDescription(p.getString("specialVersionDescription",
            ""));
        // The plain title and both title texts use the base title as it stands before it is
        // replaced further down with product and version.
        setPlainTitle(getBaseTitle());

        setLinks();

        p.close();

        // The full title is set before the full version line, which is built from it.
        setFullTitle(getProduct() + " - " + getVersion());
        setProductVersionLine(getProductTitle() + " " + getVersionString());
        setBaseTitle(getProduct() + " - " + getVersion());

        setFullVersionLine(getFullTitle() + " " + getVersionString());
    }

    /**
     * Public and called from the constructor; each link id is passed to LinkHelper as-is.
     */
    public void setLinks() {
        setHelpLink(LinkHelper.getLink(181));
        setSupportLink(LinkHelper.getLink(182));
        setContactLink(LinkHelper.getLink(183));
        setAboutLink(LinkHelper.getLink(184));
    }

    public static String getName() {
        utilProperties p = new utilProperties("propsVersion");

        StringBuffer sb = new StringBuffer();
        String pn = p.getString("product", "Brightpeak");
        String sp = p.getString("subProduct", "Reporter");
        String cs = p.getString("copyrightSymbol", "tm");
        String dn = p.getString("description", "Logfile Server");

        sb.append(pn);
        sb.append(cs);
        if (! sp.equals("")) {
            sb.append(" ");
        }
        sb.append(sp);
        sb.append(" - ");
        sb.append(dn);
        p.close();
        return sb.toString();
    }
}
