package wc.utils.wfw;

/**
 * Text entry form component.
 */
public class wfwTextEntry extends wfwComponent {
	/*******************************************
	 * Some constants for this class
	 *******************************************/
	private static final String CURRENT_CLASS_NAME = "wfwTextEntry";

	/*******************************************
	 * Some variables for this class
	 *******************************************/
	private static String textentryType = null;
	/**
	 * Both fields are static, so every instance shares them; the constructor below clears
	 * textentryType for all instances.
	 */
	private static String maxLength = null;

	private StringBuffer htmlInputHeader = null;
	private StringBuffer htmlInputFooter = null;

	/**
	 * Resetting the shared type makes typeGet reload it from the property file on its next call,
	 * whichever instance calls it.
	 */
	public wfwTextEntry() {
		textentryType = null;
		nameSet(null);
		compSizeSet(null);
		init();
		htmlSetup();
	}

	/**
	* Convenience method for setting the name, compsize, style and value of a text entry.
	*/
	public void set(String name, String compSize, String style) {
		set(name, compSize, style, "");
	}

	/**
	* Convenience method for setting the name, compsize, style and value of a text entry.
	*/
	public void set(String name, String compSize, String style, String value) {
		set(name, compSize, style, value, "");
	}

	/**
	* Convenience method for setting the name, compsize, style, value and maxlength of a text entry.
	*/
	public void set(String name, String compSize, String style, String value, String maxlength) {
		nameSet(name);
		compSizeSet(compSize);
		styleSet(style);
		valueSet(value);
		maxlengthSet(maxlength);
	}

	/**
	* Create the standard header and footer
	*/
	private void htmlSetup() {
		String methodName = "htmlSetup";
		// Locks on the class, not the instance, so setup runs serially across all text entries;
		// the fields are always null here when called from the constructor.
		synchronized (wc.utils.wfw.wfwTextEntry.class) {
			if (this.htmlInputHeader == null) {
				this.htmlInputHeader = new StringBuffer();
				// Placeholders are 0 name, 1 size, 2 style, 3 value, 4 type, 5 maxlength and 6 the
				// extra attribute chosen in build(int).
				this.htmlInputHeader.append(
					wc.utils.utilProperties.getPropValue(
						this.propFileGet(),
						"textentryHeader",
						"<INPUT TYPE={4} NAME=\"{0}\"{1}{2}{3}{5}{6}"
					)
				);
			}
			if (this.htmlInputFooter == null) {
				this.htmlInputFooter = new StringBuffer();
				this.htmlInputFooter.append(
					wc.utils.utilProperties.getPropValue(
						this.propFileGet(),
						"textentryFooter",
						">"
					)
				);
			}
		}
	}


	/**
	* Build the html code to do the work, notice that buildValueCode is called at this point.
	*/
	public String build() {
		// Zero selects no extra attribute, leaving slot 6 empty.
		return build(0);
	}

	/**
	 * Build common stuff for a plain text tag, or hidden tag
	 */
	public String build(int readonly) {
		StringBuffer adbuf = new StringBuffer();
		String[] data = null;
		if (this.htmlInputHeader != null) {
			data = new String[7];
			data[0] = nameGet();
			data[1] = buildSizeCode();
			data[2] = buildStyleCode();
			data[3] = buildValueCode();
			if ( onclickGet() != null ) {
				// Onclick text is appended straight after the type, so both fill the TYPE= slot of
				// the header.
				data[4] = typeGet() + onclickGet();
			} else {
				data[4] = typeGet();
			}
			data[5] = buildMaxlengthCode();
			data[6] = "";

			// Codes are 1 readonly, 2 disabled and 9 an id equal to the name plus autocomplete
			// off; any other value leaves slot 6 empty.
			if ( readonly == 1 ){
				data[6] = this.readonlyCodeGet();
				data[6] = " readonly=\"\"";
			}
			else if ( readonly == 2 ){
				data[6] = this.disableCodeGet();
			} else if ( readonly == 9 ){
				data[6] = " id=\"" + this.nameGet() +"\" autocomplete=\"off\"";
			}

			adbuf.append(wc.utils.utilProperties.format(this.htmlInputHeader.toString(), data));
		}
		// With no header only the footer and newline are written.
		if (this.htmlInputFooter != null) {
			adbuf.append(this.htmlInputFooter.toString());
			adbuf.append("\n");
		}
		return adbuf.toString();
	}

	public String typeGet() {
		// Loaded lazily from the "textentryType" property, with "textentry" as the default.
		String type = this.textentryType;
		if ( type == null ){
			type = wc.utils.utilProperties.getPropValue(
											this.propFileGet(),
											"textentryType",
											"textentry"
											);
			this.textentryType = type;
		}
		return type;
	}
}
