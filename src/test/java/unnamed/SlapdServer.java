package unnamed;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * OpenLDAP's slapd (Debian packages slapd, ldap-utils; .ci/slapd.sh) in a folder, on a free port
 * of 127.0.0.1, serving dc=example,dc=com: the stock schema for directory users and groups
 * (msuser) plus one auxiliary class for sAMAccountName, department and company. Users: ann
 * (ou=Sales,ou=Europe; member of Buyers, itself a member of Staff), bob (ou=Europe; primary
 * group Staff), carl (ou=Lab).
 */
public class SlapdServer {

	public static final String BASE = "dc=example,dc=com";
	public static final String ADMIN = "cn=admin," + BASE;
	public static final String PASSWORD = "secret";
	public static final String ANN = "cn=Ann Lee,ou=Sales,ou=Europe," + BASE;

	private static final String[] SCHEMAS = { "core", "cosine", "inetorgperson", "nis", "msuser" };

	private static final String PERSON = "objectClass: user\nobjectClass: adAccount\ninstanceType: 4\nnTSecurityDescriptor: x\n"
			+ "objectCategory: cn=Person,cn=Schema,cn=Configuration," + BASE + "\n";
	private static final String GROUP = "objectClass: group\ngroupType: 2\ninstanceType: 4\nnTSecurityDescriptor: x\n"
			+ "objectCategory: cn=Group,cn=Schema,cn=Configuration," + BASE + "\n";

	private static final String DATA = "dn: " + BASE + "\nobjectClass: dcObject\nobjectClass: organization\no: Example\ndc: example\n\n"
			+ "dn: ou=Europe," + BASE + "\nobjectClass: organizationalUnit\nou: Europe\n\n"
			+ "dn: ou=Sales,ou=Europe," + BASE + "\nobjectClass: organizationalUnit\nou: Sales\n\n"
			+ "dn: ou=Lab," + BASE + "\nobjectClass: organizationalUnit\nou: Lab\n\n"
			+ "dn: ou=Groups," + BASE + "\nobjectClass: organizationalUnit\nou: Groups\n\n"
			+ "dn: cn=Staff,ou=Groups," + BASE + "\n" + GROUP + "cn: Staff\nname: Staff\nprimaryGroupToken: 513\n\n"
			+ "dn: cn=Buyers,ou=Groups," + BASE + "\n" + GROUP + "cn: Buyers\nname: Buyers\nprimaryGroupToken: 1101\n"
			+ "memberOf: cn=Staff,ou=Groups," + BASE + "\n\n"
			+ "dn: " + ANN + "\n" + PERSON + "cn: Ann Lee\nsn: Lee\nsAMAccountName: ann\ndisplayName: Ann Lee\nmail: ann@example.com\n"
			+ "department: Marketing\ncompany: Acme\nmemberOf: cn=Buyers,ou=Groups," + BASE + "\nuserPassword: annpw\n\n"
			+ "dn: cn=Bob Ray,ou=Europe," + BASE + "\n" + PERSON + "cn: Bob Ray\nsn: Ray\nsAMAccountName: bob\ndisplayName: Bob Ray\n"
			+ "department: Support\ncompany: Acme\nprimaryGroupID: 513\n\n"
			+ "dn: cn=Carl Berg,ou=Lab," + BASE + "\n" + PERSON + "cn: Carl Berg\nsn: Berg\nsAMAccountName: carl\n";

	public final int port;
	private final Process slapd;

	public SlapdServer(File dir) throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		new File(dir, "db").mkdirs();
		StringBuilder conf = new StringBuilder();
		for (String schema : SCHEMAS) {
			conf.append("include /etc/ldap/schema/").append(schema).append(".schema\n");
		}
		Files.write(new File(dir, "ad.schema").toPath(), ("objectclass ( 1.3.6.1.4.1.4203.666.100.1 NAME 'adAccount' AUXILIARY"
				+ " MAY ( sAMAccountName $ department $ company ) )\n").getBytes());
		conf.append("include ").append(new File(dir, "ad.schema")).append("\nmodulepath /usr/lib/ldap\nmoduleload back_mdb\n")
				.append("database mdb\nsuffix \"").append(BASE).append("\"\nrootdn \"").append(ADMIN).append("\"\nrootpw ")
				.append(PASSWORD).append("\ndirectory ").append(new File(dir, "db")).append("\n");
		File cfg = new File(dir, "slapd.conf");
		Files.write(cfg.toPath(), conf.toString().getBytes());
		File ldif = new File(dir, "data.ldif");
		Files.write(ldif.toPath(), DATA.getBytes());
		Process add = new ProcessBuilder("/usr/sbin/slapadd", "-q", "-f", cfg.getPath(), "-l", ldif.getPath()).inheritIO().start();
		if (add.waitFor() != 0) {
			throw new IllegalStateException("slapadd failed");
		}
		slapd = new ProcessBuilder("/usr/sbin/slapd", "-d", "0", "-f", cfg.getPath(), "-h", "ldap://127.0.0.1:" + port + "/")
				.inheritIO().start();
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (i == 100 || !slapd.isAlive()) {
					throw new IllegalStateException("slapd did not start", e);
				}
				Thread.sleep(100);
			}
		}
	}

	public void stop() throws InterruptedException {
		slapd.destroy();
		slapd.waitFor();
	}
}
