<statement ignoreErrors="false" numberOfParams="2">
	CALL SYSCS_UTIL.SYSCS_IMPORT_DATA(NULL, ?, 'HASHCODE,CATEGORYINDEX', NULL, ?, ',', NULL, NULL, 0)
</statement>
