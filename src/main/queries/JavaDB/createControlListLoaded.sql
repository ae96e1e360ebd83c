<statement ignoreErrors="false" numberOfParams="0">
	CREATE TABLE CONTROLLISTLOADED (
		LIST TIMESTAMP NOT NULL,
		LOADED TIMESTAMP NOT NULL)
</statement>
