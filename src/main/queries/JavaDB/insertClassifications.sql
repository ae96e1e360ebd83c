<statement ignoreErrors="false" numberOfParams="3">
	INSERT INTO CLASSIFICATIONS (ID, NAME, DESCRIPTION)
	VALUES (?, ?, ?)
</statement>
