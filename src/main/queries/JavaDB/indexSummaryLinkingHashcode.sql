<statement ignoreErrors="false" numberOfParams="0">
	CREATE INDEX SUMMARYLINKING_HASHCODE ON SUMMARYLINKING (HASHCODE)
</statement>
