<statement ignoreErrors="false" numberOfParams="1">
	DELETE FROM SUMMARYTOTALS
	WHERE LOGID IN {0}
</statement>
