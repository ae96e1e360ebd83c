<statement ignoreErrors="false" numberOfParams="0">
	SELECT LOGID
	FROM LOGS
</statement>
