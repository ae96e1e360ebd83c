<statement ignoreErrors="false" numberOfParams="4">
	INSERT INTO CATEGORIES (DBINDEX, NAME, CATEGORIZED, ID)
	VALUES (?, ?, ?, ?)
</statement>
