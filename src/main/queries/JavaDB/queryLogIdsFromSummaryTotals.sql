<statement ignoreErrors="false" numberOfParams="0">
	SELECT DISTINCT LOGID
	FROM SUMMARYTOTALS
</statement>
