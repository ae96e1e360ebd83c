<statement ignoreErrors="false" numberOfParams="0">
	CREATE INDEX USERGROUPS_HASHCODE ON USERGROUPS (HASHCODE)
</statement>
