<statement ignoreErrors="false" numberOfParams="0">
	CREATE TABLE SUMMARYTOTALS (
		LOGID BIGINT NOT NULL)
</statement>
