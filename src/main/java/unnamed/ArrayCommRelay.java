package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.jobQueueDataList;

/**
 * What the job queue and list pages ask of the other members of the array: their job queues,
 * deleting their jobs, running a list download there too.
 */
public class ArrayCommRelay {

	/** Each answering member's job queue (getJobqueueData) under "jobqueue"; members without an answer are left out. */
	public Map<String, Map<String, Object>> fetchCommData(Collection<String> members) {
		NamedCommunication comm = new NamedCommunication(XmlCommandBuilder.buildStaticXmlCommand("wc.jetty.jal.jalJobqueue",
				"getJobqueueData", new ArrayList<Object>()), Arrays.asList("jobqueue"));
		comm.addExpectedKeys(members);
		new CommSender().send(comm, cfsCfgMaster.getStartStamp());
		return comm.getResults();
	}

	/** Asks the member to delete its jobs with these ids; does not wait for the answer. */
	public void sendDelete(String member, int[] jobIds) {
		StringBuffer ids = new StringBuffer();
		for (int id : jobIds) {
			ids.append(ids.length() > 0 ? "," : "").append(member).append("_").append(id);
		}
		List<Object> params = new ArrayList<Object>();
		params.add(ids.toString());
		send(XmlCommandBuilder.buildStaticXmlCommand("wc.jetty.jal.jalJobqueue", "deleteAll", params), Arrays.asList(member));
	}

	/** Has each member run the list download job too; does not wait for the answers. */
	public void sendDownloadList(Collection<String> members, jobQueueDataList job) {
		send(XmlCommandBuilder.buildXmlCommand(job, "performJob", new ArrayList<Object>()), members);
	}

	private void send(String script, Collection<String> members) {
		NamedCommunication comm = new NamedCommunication(script, null);
		comm.addExpectedKeys(members);
		comm.markClosing();
		new CommSender().send(comm);
	}
}
