<statement ignoreErrors="false" numberOfParams="0">
	CREATE INDEX SUMMARYTOTALS_LOGID ON SUMMARYTOTALS (LOGID)
</statement>
