/*
 * Runs the move of a source directory tree into a destination directory as a queued job.
 * performJob creates the destination when it is missing. Only on the primary node, or when the
 * license allows copying, it then copies the tree, deleting each source entry once it has been
 * handled. After that it calls setXmlFile on every log source the configuration's manager holds.
 * toXmlScript writes the constructor arguments out as an XML object block.
 */
package wc.utils.xml;

import java.io.File;

import unnamed.JobDefaults;
import unnamed.JobRunData;
import unnamed.XmlCommandBuilder;
import unnamed.FileUtil;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;

public class jobQueueDataXmlMove extends JobRunData {
	private final String CURRENT_CLASS_NAME = "jobQueueDataXmlMove";
	private cfsCfgMaster cfg = null;
	private File src;
	private File dst;
	private final FileUtil fileCopier;

	public jobQueueDataXmlMove(
		String desc,
		cfsCfgMaster mycfg,
		File source,
		File destination,
		boolean isquiet
	) {
		super(JobDefaults.getJobType(), 0);
		setProgress(JobDefaults.getStartProgress());
		setName(desc);
		this.cfg = mycfg;
		this.quiet = isquiet;
		this.src = source;
		this.dst = destination;
		this.fileCopier = new FileUtil();
	}

	@Override
	public boolean performJob() {
		if ( src.exists() ){
			if ( ! dst.exists() ){
				dst.mkdirs();
			}
			// Without primary status or license permission, src stays where it is, yet setXmlFile
			// still runs on every log source below.
			if ( array.getInstance().isPrimary() || cfsCfgMaster.license.allowsCopy() ){
				this.copy(src, dst);
			}
			for ( xmlLogfiles logfiles : this.cfg.xmgr.getXmlLogfiles() ){
				logfiles.setXmlFile();
			}
		}
		// Completion and the success message are set even when src is missing or copying was
		// skipped, and true is returned in every case.
		this.setComplete(true);
		this.setResultMessage("Successfully moved import data to new location");
		return true;
	}

	/**
	 * Puts from under to by its own name. A directory recurses into each child first, so it is
	 * already emptied when its own delete runs. Returns true in every case, and the results of
	 * mkdir and delete are not checked.
	 */
	private boolean copy(File from, File to) {
		if (from.isDirectory()) {
			File child = new File(to, from.getName());
			if (!child.exists()) {
				child.mkdir();
			}
			File[] files = from.listFiles();
			if (files != null) {
				if (files.length > 0) {
					for (int idx = 0; idx < files.length; idx++) {
						this.copy(files[idx], child);
					}
				}
			}
		} else {
			File child = new File(to, from.getName());
			this.fileCopier.copyFile(from.getAbsolutePath(),child.getAbsolutePath());
		}
		from.delete();
		return true;
	}

	/**
	* Standard serialize method
	 * @param baseIndent base indent for tags
	 * @return xml string representing this
	*/
	@Override
	public String toXmlScript( String baseIndent ){
		StringBuilder anxmlBuffer = new StringBuilder();

		anxmlBuffer.append(baseIndent).append("<object class=\"").append(this.getClass().getName()).append("\">" + "\n");

		// Listed in the same order as the constructor's parameters: name, configuration, source,
		// destination, quiet flag.
		java.util.ArrayList params = new java.util.ArrayList();
		params.add( getName() );                // String
		params.add( this.cfg );                       // cfsCfgMaster
		params.add( this.src );                       // File
		params.add( this.dst );                       // File
		params.add( Boolean.valueOf(this.quiet) );   // boolean

		anxmlBuffer.append( XmlCommandBuilder.buildXmlParams( params, baseIndent  ) );

		// end the object block
		anxmlBuffer.append(baseIndent).append("</object>" + "\n");

		return anxmlBuffer.toString();
	}
}
