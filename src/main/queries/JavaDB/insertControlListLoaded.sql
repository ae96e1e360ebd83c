<statement ignoreErrors="false" numberOfParams="2">
	INSERT INTO CONTROLLISTLOADED (LIST, LOADED)
	VALUES (?, ?)
</statement>
