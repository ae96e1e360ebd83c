<statement ignoreErrors="false" numberOfParams="1">
	INSERT INTO SUMMARYTOTALS (LOGID)
	VALUES (?)
</statement>
