/*
 * Runs a query described by an XML request against a MongoDB collection and returns the rows as
 * JSON, with totals for paging. A request with no aggregate elements becomes a plain find with
 * optional projection, sort and paging. Otherwise query builds JavaScript map and reduce functions
 * from the groupby, sum, arg, max and min field lists, or takes map and reduce text verbatim, and
 * runs map-reduce inline. It copies the groups into a temporary collection so the same sort and
 * paging can be applied, then drops it. A pooled connection is taken for each call and released in
 * the finally block.
 */
package com.dordenia.data.database;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MapReduceCommand;
import com.mongodb.MapReduceOutput;
import com.mongodb.Mongo;
import com.mongodb.MongoException;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class DataQuery {
	Logger log = OriLog.getLogger(this.getClass());

	private static DataQuery dataquery = null;
	/**
	 * Marker inside a field path such as items.$.price: the part before it names an array to
	 * iterate in the map function, and the part after it is read from each element.
	 */
	private static final String blockstr = ".$.";

	/**
	 * Brace placeholders are replaced by createMapFunction and createReduceFunction; each emitted
	 * value starts with count:1 so the reduce step can total documents.
	 */
	private static final String MAPFUNCTION = "function(){ emit({{KEYVALUE}},{count:1 {SUMVALUE} {ARGVALUE} {MAXVALUE} {MINVALUE}});}";
	/**
	 * Used when a field carries the array marker: emits once per element z of the named array, and
	 * a document whose array is null emits nothing.
	 */
	private static final String MAPFUNCTION1 = "function(){ if (this.{BLOCKFIELD}!=null) this.{BLOCKFIELD}.forEach( function(z){ emit({{KEYVALUE}},{count:1 {SUMVALUE} {ARGVALUE} {MAXVALUE} {MINVALUE}});});}";
	/**
	 * ARGRESULT2 runs after the loop, so averages are divided by the full count of the group.
	 */
	private static final String REDUCEFUNCTION = "function(key,values){ var result={count:0 {SUMRESULT0} {ARGRESULT0} {MAXRESULT0} {MINRESULT0}};var count = 0; values.forEach(function(value) { {SUMRESULT1}  {ARGRESULT1} {MAXRESULT1} {MINRESULT1}  count += value.count; }); result.count = count; {ARGRESULT2} return result; }";

	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
	 * create two.
	 */
	protected static synchronized DataQuery getInstance() {
		if (dataquery == null)
			dataquery = new DataQuery();
		return dataquery;
	}

	private String getField(final String strs, final String preStr) {
		return getField(strs, preStr, null, "this.");
	}

	private String getField(final String strs, final String preStr, String val) {
		return getField(strs, preStr, val, "this.");
	}

	/**
	 * Builds a JavaScript object-literal body with one name:source pair per listed field. The name
	 * drops the marker and all dots; the source is thisStr plus the part after the marker, or the
	 * fixed val when one is given. With preStr null the items are comma-joined; otherwise preStr,
	 * which starts with a comma, prefixes every item. Example: groupby a.b gives ab:this.a.b, and
	 * sum items.$.price with ,sum_ and z. gives ,sum_itemsprice:z.price. A null list gives an
	 * empty string.
	 */
	private String getField(final String strs, final String preStr, String val, final String thisStr) {
		StringBuilder keys = new StringBuilder();
		if (strs != null) {
			List<String> fields = Utils.changeStringToList(strs);
			for (int i = 0; i < fields.size(); i++) {
				String field = fields.get(i);
				int idx = field.indexOf(blockstr);
				String field1 = field;
				if (idx > 0)
					field1 = field1.substring(field1.indexOf(blockstr) + blockstr.length());
				if (preStr != null)
					keys.append(preStr);
				else if (i > 0)
					keys.append(",");
				keys.append(field.replace(blockstr, "").replace(".", ""));
				if (val == null)
					keys.append(":").append(thisStr).append(field1);
				else
					keys.append(":").append(val);
			}
		}
		return keys.toString();
	}

	/**
	 * Emits the reduce-loop statements for one aggregate kind, each guarded so a value lacking the
	 * field is skipped. max_ and min_ keep the larger or smaller value. arg_ adds value times
	 * value.count, so an already reduced partial average keeps its weight when MongoDB reduces
	 * again. Any other prefix is a plain sum.
	 */
	private String getResultByField(final String strs, final String preStr) {
		StringBuilder keys = new StringBuilder();
		if (strs != null) {
			List<String> fields = Utils.changeStringToList(strs);
			for (int i = 0; i < fields.size(); i++) {
				String field = fields.get(i).replace(blockstr, "").replace(".", "");
				String resultstr = "result." + preStr + field;
				String valuestr = "value." + preStr + field;
				keys.append("if ( ").append(valuestr).append("!=null ){");
				if (preStr.equals("max_")) {
					keys.append("if ( ").append(resultstr).append("== null || ").append(resultstr);
					keys.append(" < ").append(valuestr);
					keys.append(" ) { ").append(resultstr);
					keys.append(" = ").append(valuestr).append("; }");
				}
				else if (preStr.equals("min_")) {
					keys.append("if ( ").append(resultstr).append("== null || ").append(resultstr);
					keys.append(" > ").append(valuestr);
					keys.append(" ) { ").append(resultstr);
					keys.append(" = ").append(valuestr).append("; }");
				}
				else if (preStr.equals("arg_"))
					keys.append(resultstr).append(" += ").append(valuestr).append(" * value.count;");
				else
					keys.append(resultstr).append(" += ").append(valuestr).append(";");
				keys.append("}");
			}
		}
		return keys.toString();
	}

	/**
	 * Turns each weighted arg_ total into an average by dividing by the group count; e.g. partials
	 * {arg_x:4,count:1} and {arg_x:6,count:3} give (4+18)/4 = 5.5.
	 */
	private String getResultByField1(final String strs, final String preStr) {
		StringBuilder keys = new StringBuilder();
		if (strs != null) {
			List<String> fields = Utils.changeStringToList(strs);
			for (int i = 0; i < fields.size(); i++) {
				String field = fields.get(i).replace(blockstr, "").replace(".", "");
				keys.append("result.").append(preStr).append(field);
				keys.append(" = result.").append(preStr).append(field).append(" / count;");
			}
		}
		return keys.toString();
	}

	/**
	 * Returns the array path before the marker. It checks sum, then arg, max and min, and stops at
	 * the first list that contains the marker, so only one array per request is iterated; returns
	 * null when no list has it.
	 */
	private String getBlockField(String sum, String arg, String max, String min) {
		if (sum != null && sum.indexOf(blockstr) > 0)
			return sum.substring(0, sum.indexOf(blockstr));
		else if (arg != null && arg.indexOf(blockstr) > 0)
			return arg.substring(0, arg.indexOf(blockstr));
		else if (max != null && max.indexOf(blockstr) > 0)
			return max.substring(0, max.indexOf(blockstr));
		else if (min != null && min.indexOf(blockstr) > 0)
			return min.substring(0, min.indexOf(blockstr));
		else
			return null;
	}

	private String createMapFunction(final String groupby, final String sum, final String arg, final String max, final String min) {

		String ret = MAPFUNCTION;
		String keys = getField(groupby, null);
		// With no groupby every document emits the key {all:1}, so one group covers the whole
		// filtered set.
		if (keys.length() == 0)
			keys = "all:1";

		String blockfield = getBlockField(sum, arg, max, min);
		String thisStr = "this.";
		if (blockfield != null) {
			ret = MAPFUNCTION1;
			ret = ret.replace("{BLOCKFIELD}", blockfield);
			// Aggregated fields are then read from each array element z, while the group keys
			// still come from this.
			thisStr = "z.";
		}
		ret = ret.replace("{KEYVALUE}", keys);
		ret = ret.replace("{SUMVALUE}", getField(sum, ",sum_", null, thisStr));
		ret = ret.replace("{ARGVALUE}", getField(arg, ",arg_", null, thisStr));
		ret = ret.replace("{MAXVALUE}", getField(max, ",max_", null, thisStr));
		ret = ret.replace("{MINVALUE}", getField(min, ",min_", null, thisStr));

		return ret;
	}

	private String createReduceFunction(final String sum, final String arg, final String max, final String min) {

		String ret = REDUCEFUNCTION;
		// arg_a = average of a
		// sum_a = sum of a
		// max_a = max of a
		// min_a = min of a
		// count is the number of mapped documents
		ret = ret.replace("{SUMRESULT0}", getField(sum, ",sum_", "0"));
		ret = ret.replace("{ARGRESULT0}", getField(arg, ",arg_", "0"));
		// max_ and min_ start as null so the first non-null value always passes the comparison in
		// the reduce loop; sums and averages start at 0.
		ret = ret.replace("{MAXRESULT0}", getField(max, ",max_", "null"));
		ret = ret.replace("{MINRESULT0}", getField(min, ",min_", "null"));

		ret = ret.replace("{SUMRESULT1}", getResultByField(sum, "sum_"));
		ret = ret.replace("{ARGRESULT1}", getResultByField(arg, "arg_"));
		ret = ret.replace("{MAXRESULT1}", getResultByField(max, "max_"));
		ret = ret.replace("{MINRESULT1}", getResultByField(min, "min_"));

		ret = ret.replace("{ARGRESULT2}", getResultByField1(arg, "arg_"));

		return ret;
	}

	/**
	 * 查询方法
	 * 
	 * @param xml
	 * @throws JSONException
	 */
	protected JSONObject query(final String xml, final String datakey) throws JSONException {
		// Return codes are 1 for success, -1 for no connection, -2 when no root element is found
		// and -3 for any exception. The -1 exit happens before the try block, so nothing is
		// released for a null connection.
		Mongo m = com.dordenia.data.database.ConnPollManager.getInstance().getConnect();
		JSONObject returnroot = new JSONObject();
		returnroot.put("returncode", 1);
		if (m == null) {
			returnroot.put("returnmsg", "connect db is failure.");
			returnroot.put("returncode", -1);
			return returnroot;
		}
		DBCollection resultCollection = null;
		try {
			Element root = Utils.getRoot(xml);
			if (root == null) {
				returnroot.put("returnmsg", "not find root element.");
				returnroot.put("returncode", -2);
				return returnroot;
			}

			// A page size of 0 disables skip and limit below, so every match is returned.
			int Default_PageNumber = 0;
			String dbname = root.attributeValue("name");
			Element element_coll = root.element("collection");
			String collname = element_coll.attributeValue("name");
			DBCollection coll = m.getDB(dbname).getCollection(collname);
			BasicDBObject fulltextdefine = FullTextManager.getFulltextDefine(dbname, collname);
			Element efetch = element_coll.element("fetch");
			Element esort = element_coll.element("sort");
			Element equery = element_coll.element("filter");
			String groupbys = element_coll.elementText("groupby");
			String sums = element_coll.elementText("sum");
			String args = element_coll.elementText("arg");
			String maxs = element_coll.elementText("max");
			String mins = element_coll.elementText("min");
			String map = element_coll.elementText("map");
			String reduce = element_coll.elementText("reduce");
			int ipageNumber = 0;
			int inperpage = Default_PageNumber;
			String getFile = "";

			BasicDBObject sort = new BasicDBObject();
			if (esort != null) {
				if (esort.isTextOnly())
					sort = DataProcess.getOrderbyObject(esort.getText().trim());
				else
					sort = DataProcess.fromElement(esort, new BasicDBObject(), "", "int", datakey);
			}
			sort.remove("");
			log.debug("Sort= " + sort);

			try {
				String pageNumber = element_coll.elementText("pageNumber");
				String nPerPage = element_coll.elementText("nPerPage");
				getFile = element_coll.elementText("getFile");
				if (getFile == null)
					getFile = "false";

				if (pageNumber == null)
					pageNumber = "1";
				if (nPerPage == null)
					nPerPage = "" + Default_PageNumber;
				// A non-numeric value throws into the catch below, which only logs. Whichever
				// value failed keeps its earlier default (page 0, size 0), so paging can end up
				// silently off.
				ipageNumber = Integer.parseInt(pageNumber);
				inperpage = Integer.parseInt(nPerPage);
			} catch (Exception e) {
				log.error(OriLog.logStack(e));
			}

			HashMap<String, Float> fulltextdocs = new HashMap<String, Float>();
			// queryFromElement receives the page number before the 0-to-1 adjustment below, and it
			// fills fulltextdocs, which toElement later reads.
			BasicDBObject query = DataProcess.queryFromElement(equery, fulltextdefine, fulltextdocs, dbname, collname, ipageNumber, inperpage);

			BasicDBObject fetch = DataProcess.fromElement(efetch, new BasicDBObject(), null);

			if (ipageNumber == 0)
				ipageNumber = 1;

			log.debug("Query= " + query);

			long count = 0;

			// normal search
			if (groupbys == null && sums == null && args == null && maxs == null && mins == null && (map == null || reduce == null)) {
				DBCursor cur = null;
				// total is counted with the filter alone, so it reflects all matches regardless of
				// paging.
				count = coll.count(query);
				if (fetch.size() > 0)
					cur = coll.find(query, fetch);
				else
					cur = coll.find(query);
				if (sort.size() > 0)
					cur = cur.sort(sort);
				// Example: page 3 with 20 per page skips 40 documents and returns the next 20.
				if (inperpage > 0 && ipageNumber > 0)
					cur = cur.skip((ipageNumber - 1) * inperpage).limit(inperpage);
				returnroot.put("dbname", dbname);
				returnroot.put("cname", collname);
				returnroot.put("total", count);

				BasicDBObject filelist = new BasicDBObject();
				int retcount = 0;
				JSONArray datas = new JSONArray();
				returnroot.put("result", datas);
				while (cur.hasNext()) {
					DBObject obj = cur.next();
					Element item = DataProcess.toElement(obj, "collection", "", fulltextdefine, fulltextdocs, null, datakey);

					retcount++;
					datas.getList().add(new JSONObject(item));
					// File references are gathered across all rows and fetched in one call after
					// the cursor is closed.
					if ("true".equalsIgnoreCase(getFile)) {
						DataProcess.buildOtherInfos(obj, "", null, null, null, filelist, null);
					}
				}
				returnroot.put("size", retcount);
				log.debug("Result Count = " + count + ",return count = " + retcount + ",pagenumber=" + ipageNumber + ",pagesize=" + inperpage);
				cur.close();
				FileManager.fetchBinaryFile(filelist, dbname, datakey);
			} else {
				// Full-text data is reset so aggregated rows are converted without full-text
				// information.
				fulltextdocs = new HashMap<String, Float>();
				fulltextdefine = new BasicDBObject();

				// group by
				String mapfun = null;
				// A verbatim map or reduce replaces only its own half; the other half is still
				// generated from the field lists.
				if (map != null)
					mapfun = map;
				else
					mapfun = createMapFunction(groupbys, sums, args, maxs, mins);

				String redfun = null;
				if (reduce != null)
					redfun = reduce;
				else
					redfun = createReduceFunction(sums, args, maxs, mins);

				DBObject newDB = new BasicDBObject();
				newDB.put("max", 100000);
				// The temporary name is the source collection name plus a sequence id from the
				// temp counter; the option object sets max to 100000.
				String tempresult = collname + "_tmp_" + DataProcess.getSequenceId(m, dbname, "temp");

				resultCollection = coll.getDB().createCollection(tempresult, newDB);
				// Inline output returns the groups in the reply; they are copied into the
				// temporary collection so the request's sort and paging can run on them through a
				// cursor.
				MapReduceCommand mr = new MapReduceCommand(coll, mapfun, redfun, null, MapReduceCommand.OutputType.INLINE, query);
				MapReduceOutput out = coll.mapReduce(mr);

				count = 0;
				long retcount = 0;
				for (DBObject result : out.results()) {
					Object value = result.get("value");
					Object id = result.get("_id");
					BasicDBObject dbObj = new BasicDBObject();
					// Each group's value object becomes the stored document, and a non-object
					// value is stored as count. The fields of a composite _id are copied to the
					// top level so group keys can be sorted on; e.g. _id {city:X} with value
					// {count:3,sum_amount:90} is saved as {count:3,sum_amount:90,city:X}.
					if (value != null && value instanceof BasicDBObject)
						dbObj = (BasicDBObject) value;
					else if (value != null)
						dbObj.put("count", value);
					if (id != null && id instanceof BasicDBObject)
						dbObj.putAll(((BasicDBObject) id).toMap());
					else
						dbObj.put("_id", id);
					resultCollection.save(dbObj);
					// total counts groups, not source documents.
					count++;
				}
				DBCursor cursor = resultCollection.find();
				if (sort.size() > 0)
					cursor = cursor.sort(sort);
				if (inperpage > 0 && ipageNumber > 0)
					cursor = cursor.skip((ipageNumber - 1) * inperpage).limit(inperpage);

				JSONArray datas = new JSONArray();
				returnroot.put("result", datas);
				while (cursor.hasNext()) {
					retcount++;
					BasicDBObject obj = (BasicDBObject) cursor.next();
					Element item = DataProcess.toElement(obj, "collection", "", fulltextdefine, fulltextdocs, null, datakey);
					datas.getList().add(new JSONObject(item));
				}
				cursor.close();

				returnroot.put("dbname", dbname);
				returnroot.put("cname", collname);
				returnroot.put("total", count);
				returnroot.put("size", retcount);

				log.debug("Result Count = " + count + ",return count = " + retcount + ",pagenumber=" + ipageNumber + ",pagesize=" + inperpage);
			}
		} catch (Exception e1) {
			// A Mongo failure closes the connection through the pool; the finally block still runs
			// afterwards.
			if (e1 instanceof MongoException)
				com.dordenia.data.database.ConnPollManager.getInstance().closeConnect(m);
			returnroot.put("returnmsg", "exception!" + e1.getMessage());
			returnroot.put("returncode", -3);
			log.error(OriLog.logStack(e1));
			return returnroot;
		} finally {
			// Runs on every exit from the try, including the -2 and -3 returns, so the temporary
			// collection is dropped and the connection released.
			if (resultCollection != null) {
				resultCollection.drop();
				resultCollection = null;
			}
			com.dordenia.data.database.ConnPollManager.getInstance().releaseConnect(m);
		}

		return returnroot;
	}

}
