<?php
// Example page of the web administration: Java classes of the server called through Quercus.
import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsVersion;
import wc.utils.jobqueue.jobQueue;
import wc.jetty.jal.jalCommon;
import wc.jetty.jal.jalJobqueue;
import wc.jetty.jal.jalReportsTimeframeFilter;
header("Content-Type: text/plain");
echo "product: ", cfsVersion::getName(), "\n";
$settings = cfsCfgMaster::settings;
echo "protocol blocking: ", $settings->isProtocolBlockingEnabled() ? "on" : "off", "\n";
echo "max IDs of a report: ", $settings->getMaxIdsLimit(), "\n";
$queue = jobQueue::getInstance();
$job = $queue->getCurrentRunningData();
echo "job running: ", $job == null ? "none" : $job->getName(), "\n";
echo "list download queued: ", $queue->isJobEnqueued("List Download") ? "yes" : "no", "\n";
echo "version: ", jalCommon::cfgGet("version"), "\n";
echo "job queue: ", jalJobqueue::getJobqueueData(), "\n";
$filters = new jalReportsTimeframeFilter();
echo "weekdays filter: ", $filters->get("Monday-Friday only, 8-5, No Lunch"), "\n";
?>
