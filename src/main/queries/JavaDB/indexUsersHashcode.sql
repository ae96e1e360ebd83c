<statement ignoreErrors="false" numberOfParams="0">
	CREATE INDEX USERS_HASHCODE ON USERS (HASHCODE)
</statement>
