package com.solralix.utils.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact built from the properties of a vCard: its name (FN and N), phone numbers (TEL),
 * e-mail addresses (EMAIL), organizations with their department (ORG), postal addresses (ADR)
 * and web sites (URL). Other properties are ignored. Properties are added in the
 * order they were parsed.
 */
public class VCardEntry {

	private String formattedName;
	private String familyName;
	private String givenName;
	private String middleName;
	private String prefix;
	private String suffix;

	private final List<PhoneData> phoneList = new ArrayList<PhoneData>();
	private final List<EmailData> emailList = new ArrayList<EmailData>();
	private final List<OrganizationData> organizationList = new ArrayList<OrganizationData>();
	private final List<PostalData> postalList = new ArrayList<PostalData>();
	private final List<WebsiteData> websiteList = new ArrayList<WebsiteData>();

	/**
	 * A phone number, kept with the characters that can be dialled only (digits, + * # and the
	 * pause characters , ;), so "+86 (10) 8888-6666" becomes "+861088886666".
	 */
	public static class PhoneData {
		private final String number;

		PhoneData(String number) {
			this.number = number;
		}

		public String getNumber() {
			return number;
		}
	}

	public static class EmailData {
		private final String address;

		EmailData(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}
	}

	/**
	 * An organization: ORG gives the name and the department (the components after the first,
	 * joined with spaces).
	 */
	public static class OrganizationData {
		private final String organizationName;
		private final String departmentName;

		OrganizationData(String organizationName, String departmentName) {
			this.organizationName = organizationName;
			this.departmentName = departmentName;
		}

		public String getOrganizationName() {
			return organizationName;
		}

		public String getDepartmentName() {
			return departmentName;
		}
	}

	/**
	 * A postal address. ADR has seven components: post office box, extended address, street,
	 * locality, region, postal code and country; street, locality and country are kept. A missing
	 * component is "".
	 */
	public static class PostalData {
		private final String street;
		private final String localty;
		private final String country;

		PostalData(List<String> values) {
			street = component(values, 2);
			localty = component(values, 3);
			country = component(values, 6);
		}

		public String getStreet() {
			return street;
		}

		public String getLocalty() {
			return localty;
		}

		public String getCountry() {
			return country;
		}
	}

	public static class WebsiteData {
		private final String website;

		WebsiteData(String website) {
			this.website = website;
		}

		public String getWebsite() {
			return website;
		}
	}

	public void addProperty(VCardProperty property) {
		String name = property.getName();
		List<String> values = property.getValueList();
		// FN, EMAIL and URL are stored trimmed. A later FN or N replaces an earlier one, while the
		// lists accumulate.
		String value = property.getRawValue() == null ? "" : property.getRawValue().trim();
		if ("FN".equals(name)) {
			formattedName = value;
		} else if ("N".equals(name)) {
			familyName = component(values, 0);
			givenName = component(values, 1);
			middleName = component(values, 2);
			// N components in order: family, given, additional, prefix, suffix.
			prefix = component(values, 3);
			suffix = component(values, 4);
		} else if ("TEL".equals(name)) {
			// A TEL with no dialable character is dropped.
			String number = dialable(value);
			if (number.length() > 0) {
				phoneList.add(new PhoneData(number));
			}
		} else if ("EMAIL".equals(name)) {
			if (value.length() > 0) {
				emailList.add(new EmailData(value));
			}
		} else if ("ORG".equals(name)) {
			addOrganization(values);
		} else if ("ADR".equals(name)) {
			PostalData postalData = new PostalData(values);
			// Dropped only when all components are blank. An ADR holding just a postal code is
			// kept, with street, locality and country "".
			if (!isEmpty(values)) {
				postalList.add(postalData);
			}
		} else if ("URL".equals(name)) {
			if (value.length() > 0) {
				websiteList.add(new WebsiteData(value));
			}
		}
	}

	private void addOrganization(List<String> values) {
		String organizationName = component(values, 0);
		StringBuilder department = new StringBuilder();
		// For example, "A;B;C" gives the name "A" and the department "B C".
		for (int i = 1; i < values.size(); i++) {
			String part = values.get(i).trim();
			if (part.length() > 0) {
				if (department.length() > 0) {
					department.append(' ');
				}
				department.append(part);
			}
		}
		// An ORG with every component blank is dropped.
		if (organizationName.length() > 0 || department.length() > 0) {
			organizationList.add(new OrganizationData(organizationName, department.toString()));
		}
	}

	/**
	 * FN when the card has one; otherwise the N components, family name first and unspaced for
	 * Chinese, Japanese or Korean names ("张三"), given name first and spaced for others ("John
	 * Smith"); otherwise the first organization's name; otherwise "".
	 */
	public String getDisplayName() {
		if (formattedName != null && formattedName.length() > 0) {
			return formattedName;
		}
		String family = familyName == null ? "" : familyName;
		String given = givenName == null ? "" : givenName;
		String middle = middleName == null ? "" : middleName;
		if (family.length() > 0 || given.length() > 0 || middle.length() > 0) {
			// One CJK char anywhere is enough. Prefix and suffix are left out of this form.
			if (isCjk(family + middle + given)) {
				return family + middle + given;
			}
			StringBuilder builder = new StringBuilder();
			for (String part : new String[] { prefix, given, middle, family, suffix }) {
				if (part != null && part.length() > 0) {
					if (builder.length() > 0) {
						builder.append(' ');
					}
					builder.append(part);
				}
			}
			return builder.toString();
		}
		for (OrganizationData org : organizationList) {
			// Never null, since component() returns "" for a missing part.
			if (org.organizationName.length() > 0) {
				return org.organizationName;
			}
		}
		return "";
	}

	/**
	 * These are the entry's own lists; changes to them change the entry.
	 */
	public List<PhoneData> getPhoneList() {
		return phoneList;
	}

	public List<EmailData> getEmailList() {
		return emailList;
	}

	public List<OrganizationData> getOrganizationList() {
		return organizationList;
	}

	public List<PostalData> getPostalList() {
		return postalList;
	}

	public List<WebsiteData> getWebsiteList() {
		return websiteList;
	}

	private static String component(List<String> values, int index) {
		// Missing components and a null list give "".
		return values != null && index < values.size() ? values.get(index).trim() : "";
	}

	private static boolean isEmpty(List<String> values) {
		for (String value : values) {
			if (value.trim().length() > 0) {
				return false;
			}
		}
		return true;
	}

	private static String dialable(String number) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char ch = number.charAt(i);
			if ((ch >= '0' && ch <= '9') || ch == '+' || ch == '*' || ch == '#' || ch == ',' || ch == ';') {
				builder.append(ch);
			}
		}
		return builder.toString();
	}

	private static boolean isCjk(String text) {
		for (int i = 0; i < text.length(); i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
			// Checks single chars, so ideographs written as surrogate pairs do not count.
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| block == Character.UnicodeBlock.HIRAGANA
					|| block == Character.UnicodeBlock.KATAKANA
					|| block == Character.UnicodeBlock.HANGUL_SYLLABLES) {
				return true;
			}
		}
		return false;
	}
}
