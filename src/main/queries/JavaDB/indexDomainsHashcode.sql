<statement ignoreErrors="false" numberOfParams="0">
	CREATE INDEX DOMAINS_HASHCODE ON DOMAINS (HASHCODE)
</statement>
