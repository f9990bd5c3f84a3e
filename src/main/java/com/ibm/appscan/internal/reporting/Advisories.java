package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.kb.Article;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Used to aggregate the advisories and their counts by issue total, severities, and mappings from
 * vulnerability types to advisories.
 */
public class Advisories implements Iterable<Map.Entry<Article, ArticleData>>
{
   /**
    * Keyed by Article in a TreeMap, so iteration and getArticles follow the Article ordering. The
    * advisory and cause groups are written in that order.
    */
   Map<Article, ArticleData> m_articles = new TreeMap<Article, ArticleData>();

   /**
    * Hashtable rejects null keys and values, so a null type or article fails in addTypeMapping.
    */
   private Map<String, Article> m_articlesByType = new Hashtable<String, Article>();
   
   void addTypeMapping(String vulnType, Article article)
   {
      m_articlesByType.put(vulnType, article);
   }
   
   Article getArticle(String vulnType)
   {
      return m_articlesByType.get(vulnType);
   }
   
   Set<Article> getArticles()
   {
      return m_articles.keySet();
   }

   @Override
   public Iterator<Map.Entry<Article, ArticleData>> iterator()
   {
      return m_articles.entrySet().iterator();
   }

}
