/*
 * XML configuration reader over an input stream that keeps the parsed root object only when it is
 * a cfsJobRequestData, and exposes it through getJobRequestData.
 */
package unnamed;

import java.io.InputStream;

import wc.cf.server.cfsJobRequestData;

public final class ReportRequestArchiveReader extends XmlConfigReader2 {
	private static final String archiveName = "cfsReportRequestArchiveReader";

	private cfsJobRequestData jobRequestData = null;

	/**
	 * Constructor for ReportRequestArchiveReader
	 * 
	 * @param is
	 *          InputStream
	 */
	public ReportRequestArchiveReader(InputStream is) {
		super(is);
		jobRequestData = null;
	}

	@Override
	public void setRootObject(Object aObject) {
		// Root objects of other types are ignored and leave any earlier value in place, so the
		// getter returns null until a cfsJobRequestData arrives.
		if(aObject instanceof cfsJobRequestData)
			jobRequestData = (cfsJobRequestData)aObject;
	}

	public cfsJobRequestData getJobRequestData() {
		return jobRequestData;
	}
}
