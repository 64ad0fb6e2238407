package com.dordenia.framework.widget.basic.data;

import java.util.List;

/**
 * 
 * 作用描述：查询词分类猜测提供接口。
 * 
 */
public interface QueryTermCatGuessor {

	/**
	 * 分类查询服务提供能力。
	 * <p>
	 * 
	 * @param term
	 *            查询的对特词语文本。
	 * @return 分词结果对应的特征词条集合。
	 * 
	 */
	public List<String> guessCategory(String term);

}
