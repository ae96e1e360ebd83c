package wc.jetty.jal;

import java.util.HashMap;

import unnamed.DbConfig;
import unnamed.DbManager;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;

/**
 * The administration facts of the system information page: server, license (read only), mail and
 * database.
 */
public class jalAdministration {

	private final cfsCfgMaster cfg = array.getInstance().cfgGet();

	public HashMap<String, Object> getServerInfo() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("product", cfsCfgMaster.productInfo.getProductName());
		hm.put("version", cfsCfgMaster.productInfo.getVersion());
		hm.put("build", cfsCfgMaster.productInfo.getBuild());
		hm.put("server", cfg.getServerName());
		hm.put("host", cfg.getHostName());
		hm.put("port", cfg.getPortNumber());
		return hm;
	}

	public HashMap<String, Object> getLicense() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("serial_number", cfg.getSerialNumber());
		hm.put("key_status", cfg.getKeyStatus() == cfsCfgMaster.KEY_EXPIRED ? "Expired" : "Valid");
		hm.put("evaluation", cfg.evaluationMode);
		hm.put("days_left", cfsCfgMaster.license.daysLeft);
		hm.put("licensed_ids", cfg.getLicenseCount());
		return hm;
	}

	public HashMap<String, Object> getEmail() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("mail_server", cfg.getSmtpServer());
		hm.put("mail_port", cfg.getMailServerPort());
		hm.put("mail_from", cfg.getMailFrom());
		hm.put("mail_to", cfg.getMailTo());
		return hm;
	}

	public HashMap<String, Object> getDatabaseInformation() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		DbConfig db = DbManager.getInstance().getDefaultConfig();
		if (db != null) {
			hm.put("type", db.getType());
			hm.put("location", db.getDatabaseLocation());
		}
		hm.put("status", DbManager.getInstance().checkConnection() ? "OK" : "ERROR");
		return hm;
	}
}
