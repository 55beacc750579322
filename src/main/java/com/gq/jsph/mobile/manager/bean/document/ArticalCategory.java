package com.gq.jsph.mobile.manager.bean.document;

/**
 * A row of the article column list. No caller reads a member of it.
 */
public class ArticalCategory {
}
