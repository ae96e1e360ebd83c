<statement ignoreErrors="false" numberOfParams="4">
	UPDATE CATEGORIES SET DBINDEX = ?, NAME = ?, CATEGORIZED = ?
	WHERE ID = ?
</statement>
