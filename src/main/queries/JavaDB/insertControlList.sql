<statement ignoreErrors="false" numberOfParams="2">
	INSERT INTO CONTROLLIST (CATEGORYINDEX, HASHCODE)
	VALUES (?, ?)
</statement>
