<statement ignoreErrors="false" numberOfParams="3">
	UPDATE CLASSIFICATIONS SET NAME = ?, DESCRIPTION = ?
	WHERE ID = ?
</statement>
