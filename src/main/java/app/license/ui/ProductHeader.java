/*
 * Title-only LicenseData used as a list section row that ignores selection.
 */
package app.license.ui;

public class ProductHeader extends LicenseData {

	public ProductHeader(String title, String description) {
		super(null,null, title, description, "", null, null);
	}

}
