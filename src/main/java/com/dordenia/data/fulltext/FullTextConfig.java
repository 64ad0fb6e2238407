/*
 * Supplies full-text components: a root directory under the configured temp directory, plus
 * builders, searchers and convertors created by reflection. Each call returns a new instance, and
 * failures are logged and yield null.
 */
package com.dordenia.data.fulltext;

import com.dordenia.data.util.SystemInfo;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.convertor.Convertor;
import com.dordenia.platform.util.log.OriLog;

public class FullTextConfig {
	/**
	 * getBuilder accepts this class only if its instances are FullTextBuilders.
	 */
	private static final Class builder =  LuceneBuilder.class;

	private static final Class<?> searcher = LuceneSearcher.class;

	public static String getRootPath() {
		// Example: a temp directory of /data/tmp gives /data/tmp/fulltext.
		return SystemInfo.getInstance().getSystemParamter("DordeniaTmpDir") + Utils.FILE_SEPARATOR + "fulltext";
	}

	public static FullTextBuilder getBuilder() {
		try {

			Object builderobj = builder.newInstance();

			if (builderobj instanceof FullTextBuilder) {
				((FullTextBuilder) builderobj).setRootPath(getRootPath());
				return (FullTextBuilder) builderobj;
			} else {
				// A wrong-typed builder is logged, while a wrong-typed searcher returns null
				// silently.
				OriLog.getLogger(FullTextConfig.class).error("the builder isnot FullTextIndexBuilder!");
			}
		} catch (Exception ex) {
			OriLog.getLogger(FullTextConfig.class).error(OriLog.logStack(ex));
		}

		return null;
	}

	public static FullTextSearcher getSearcher() {
		try {
			Object searcherobj = searcher.newInstance();

			if (!(searcherobj instanceof FullTextSearcher))
				return null;

			((FullTextSearcher) searcherobj).setRootPath(getRootPath());

			return (FullTextSearcher) searcherobj;
		} catch (Exception ex) {
			OriLog.getLogger(FullTextConfig.class).error(OriLog.logStack(ex));
		}

		return null;
	}

	public static Convertor getConvertor(String application) {
		OriLog.getLogger(FullTextConfig.class).debug("application = " + application);
		
		// The class is looked up by application name; when none is found, the error is logged and
		// null is returned.
		Class convert = Convertor.getConvertor(application);
		if (convert == null) {
			OriLog.getLogger(FullTextConfig.class).error("not find " + application + " convertor !");
			return null;
		}

		try {
			Object convertor = convert.newInstance();
			if (!(convertor instanceof Convertor))
				return null;

			return (Convertor) convertor;
		} catch (Exception ex) {
			OriLog.getLogger(FullTextConfig.class).error(OriLog.logStack(ex));
		}

		return null;
	}
}
