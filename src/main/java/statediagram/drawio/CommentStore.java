/*
 * Keeps comment shape elements by id, filled by the parser through the public map, and returns
 * their value attribute as text: HTML entities decoded, <br> turned into a newline and <p> tags
 * dropped.
 */
package statediagram.drawio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

import text.TextUtils;

public class CommentStore {
	public Map<String, Element> comments = new HashMap<>();

	public String getCommentText(String commentId) {
		Element comment = comments.get(commentId);
		// An unknown id gives null, while a known comment without a value gives an empty string.
		if (comment==null) {
			return null;
		}
		String result = comment.getAttributeValue("value");
		if (result == null) {
			return "";
		}
		return TextUtils.decodeHtmlEntities(result).replace("<br>", "\n").replace("<p>", "").replace("</p>", "");
	}

	public List<String> getTopLevelComments() {
		List<String> result = new ArrayList<>();

		for (String key : comments.keySet()) {
			Element comment = comments.get(key);
			String parent = comment.getAttributeValue("parent");
			// Only comments whose parent attribute is "1" are returned, in HashMap order.
			if (parent.equals("1")) {
				result.add(TextUtils.decodeHtmlEntities(comment.getAttributeValue("value")).replace("<br>", "\n").replace("<p>", "").replace("</p>", ""));
			}
		}
		return result;
	}
}
