package com.ralvalor.pki.ca.core.util.time;

import java.util.Date;

/**
 * @Description: 各种有效期计算的工具类
 */
public class IssueTimeUtil {
  /** 一天的毫秒数*/
  private static final Long MII_TIME = (60 * 60 * 24 * 1000L);

  /**
   * @Description 根据用户证书有效期和模板最大的有效期计算并获取证书签发时实际的有效起止日期
   * @param maxVaildity {@link Long} 用户有效期
   * @param templateMaxValidity {@link Integer} 模板的最大有效期限制(单位天)
   * @param afterTime{@link Date} 有效期结束时间
   * @param nowTime {@link Date} 有效期开始时间
   * @return {@link Date}
   */
  public static Date getCorrectTime(Long maxVaildity, Integer templateMaxValidity, Date afterTime, Date nowTime) {
    // 用户有效期
    Long resultTime = nowTime.getTime() + maxVaildity * MII_TIME;
    // 模板有效期
    Long templateTime = nowTime.getTime() + Long.valueOf(String.valueOf(templateMaxValidity)) * MII_TIME;

    // The end is the earliest of three instants: now plus the user days, now plus the template
    // days, and the CA end. Example: user 365, template 180 and a CA ending in 90 days give now +
    // 90 days.
    Long caAfterTime = afterTime.getTime();

    // 如果用户有效期 大于 模板限制的有效期，则按照模板有效期计算
    resultTime = resultTime <= templateTime ? resultTime : templateTime;

    // 如果模板有效期大于CA证书有效期，按照CA证书有效期计算
    resultTime = resultTime >= caAfterTime ? caAfterTime : resultTime;

    return DateTimeUtil.longToDate(resultTime);
  }

  /**
   * @Description 根据用户申请的有效期,和模板策略的有效期和CA的有效期获取应签发证书的有效结束日期
   * @param userTime {@link Date} 用户申请的证书的有效期结束时间
   * @param templateMaxValidity {@link Integer} 模板的最大有效期限制(单位天)
   * @param rootCertAfterTime {@link Date} 本地CA证书的有效期结束时间
   * @param nowTime {@link Date} 当前时间
   * @return {@link Date}
   */
  public static Date getCorrectTime(Date userTime, Integer templateMaxValidity, Date rootCertAfterTime, Date nowTime) {
    // Same capping as above, but the user end is already a date. A null templateMaxValidity
    // becomes the string "null", and Long.valueOf then throws NumberFormatException.
    Date resultTime = userTime;
    // 模板有效期
    Long templateTime = nowTime.getTime() + Long.valueOf(String.valueOf(templateMaxValidity)) * MII_TIME;
    Date templateDate = DateTimeUtil.longToDate(templateTime);
    // 如果用户有效期 大于 模板限制的有效期，则按照模板有效期计算
    resultTime = resultTime.after(templateDate) ? templateDate : resultTime;
    // 如果用户有效期大于CA证书有效期，按照CA证书有效期计算
    resultTime = resultTime.after(rootCertAfterTime) ? rootCertAfterTime : resultTime;
    // When it wins, the caller's own userTime or rootCertAfterTime instance is returned.
    // Date.after is strict, so on a tie the earlier candidate is kept.
    return resultTime;
  }

  /**
   * @Description 根据用户证书有效期和模板最大的有效期计算并获取证书签发时实际的有效结束日期
   * @param maxVaildity {@link Long} 用户有效期
   * @param templateMaxValidity {@link Integer} 模板的最大有效期限制(单位天)
   * @param nowTime {@link Date} 当前时间
   * @return {@link Date}
   */
  public static Date getCorrectTime(Long maxVaildity, Integer templateMaxValidity, Date nowTime) {
    // 用户有效期
    Long resultTime = nowTime.getTime() + maxVaildity * MII_TIME;
    // 模板有效期
    Long templateTime = nowTime.getTime() + Long.valueOf(String.valueOf(templateMaxValidity)) * MII_TIME;

    // 如果用户有效期 大于 模板限制的有效期，则按照模板有效期计算
    resultTime = resultTime > templateTime ? templateTime : resultTime;

    // Only the template cap applies here; no CA end is considered.
    return DateTimeUtil.longToDate(resultTime);
  }

  /**
   * @Description 根据模板最大有效期和本地CA证书的到期时间，获取用户证书基于此模板的最大申请有效期
   * @param templateMaxValidity {@link Integer} 模板的最大有效期限制(单位天)
   * @param rootCertAfterTime {@link Date} 本地CA证书的有效期结束时间
   * @return {@link Integer} 最大申请有效期(单位天)
   */
  public static  Integer getMaxIssueTime( Integer templateMaxValidity, Date rootCertAfterTime) {
    // Without a CA end the template limit is returned unchanged, null included.
    if (null == rootCertAfterTime) {
      return templateMaxValidity;
    }
    // 当前时间
    Long nowTime = DateTimeUtil.getCurrentTime();
    // 模板有效期
    Long templateTime = nowTime + Long.valueOf(String.valueOf(templateMaxValidity)) * MII_TIME;
    // 如果模板有效期大于CA证书有效期，按照CA证书有效期计算
    templateTime = templateTime < rootCertAfterTime.getTime() ? templateTime : rootCertAfterTime.getTime();

    // Whole days, truncated: a CA ending 10.5 days from now gives 10. A CA end more than a day
    // past gives a negative count.
    return Integer.valueOf(String.valueOf((templateTime - nowTime) / MII_TIME.intValue()));
  }

  /**
   * @Description 根据用户申请的有效期,和模板策略的有效期和根证书、当前的有效期获取应签发证书的有效结束日期
   * @param userTime {@link Date} 用户申请的证书的有效期结束时间
   * @param templateMaxValidity {@link Integer} 模板的最大有效期限制(单位天)
   * @param rootCertTime {@link Date} 本地CA证书的有效期结束时间
   * @param nowTime {@link Date} 当前时间
   * @return {@link Date}
   */
  public static Date getUserIssueAfterTime(Date userTime, Integer templateMaxValidity, Date rootCertTime, Date nowTime) {
    Date resultTime = userTime;

    // 模板有效期
    Date templateTime = DateTimeUtil.longToDate(nowTime.getTime() + Long.valueOf(String.valueOf(templateMaxValidity)) * MII_TIME);
    // 如果用户有效期 大于 模板限制的有效期，则按照模板有效期计算
    resultTime = resultTime.after(templateTime) ? templateTime : resultTime;

    // 如果用户有效期大于本地CA证书的最大有效期
    resultTime = resultTime.after(rootCertTime) ? rootCertTime : resultTime;

    return resultTime;
  }

  /**
   * @Description 获取证书在进行更新操作时，应签发证书的有效期开始与结束的日期
   * @param userValidity {@link Long} 用户有效期(单位天)
   * @param templateMaxValidity {@link Integer} 模板的最大有效期限制(单位天)
   * @param rootCertNotAfter {@link Date} 本地CA证书的有效期结束时间
   * @param oldCertNotAfter {@link Date} 老证书的有有效期结束时间
   * @param nowTime {@link Date} 当前时间
   * @return {@link Date}
   */
  public static Date getCertUpdateTime(Long userValidity, Integer templateMaxValidity, Date rootCertNotAfter, Date oldCertNotAfter, Date nowTime) {
    return getCorrectTime(userValidity, templateMaxValidity, rootCertNotAfter, nowTime);
  }

  /**
   * @Description 获取证书的剩余有效期的天数
   * @param afterTime {@link Date} 证书过期时间
   * @param nowTime {@link Long} 当前时间
   * @return {@link Long} 剩余天数
   */
  public static Long getCertRemainTime(Date afterTime, Long nowTime) {
    Long afteTimeLong = afterTime.getTime();
    return (afteTimeLong - nowTime) / MII_TIME;
  }

  /**
   * @Description 获取证书的剩余有效期的天数
   * @param afterTime {@link Date} 证书过期时间
   * @param nowTime {@link Date} 当前时间
   * @return {@link Long} 剩余天数
   */
  public static Long getCertRemainTime(Date afterTime, Date nowTime) {
    Long afteTimeLong = afterTime.getTime();
    Long nowTimeLong = nowTime.getTime();
    // Division truncates toward zero, so 36 hours left gives 1 and 12 hours past expiry gives 0,
    // not -1.
    return (afteTimeLong - nowTimeLong) / MII_TIME;
  }

  /**
   * @Description 获取发放新证书至新用户时的实际有效期天数
   * @param rootNotAfter {@link Date} CA证书的过期时间
   * @param templateMaxValidity {@link Long} 模板的有效期
   * @param certAfterTime {@link Date} 证书过期时间
   * @param nowTime {@link Long} 当前时间
   * @return
   */
  public static Long getCertUpdateMaxValidity(Date rootNotAfter, Long templateMaxValidity, Date certAfterTime, Long nowTime) {
    Long resutTime = nowTime + templateMaxValidity * MII_TIME;

    // 如果模板有效期大于CA证书有效期，按照CA证书有效期计算
    resutTime = rootNotAfter.getTime() > resutTime ? resutTime : rootNotAfter.getTime();
    // Whole days until the earlier of the template end and the CA end.
    return (resutTime - nowTime) / MII_TIME;
  }

  /**
   * @Description 获取CRL的下一次更新时间
   * @param updateDate {@link Date} crl的更新时间
   * @param crlPeriod {@link Integer} crl的更新周期
   * @return {@link Date}
   */
  public static Date getNextUpdateDate(Date updateDate, Integer crlPeriod) {
    // crlPeriod is in minutes: 1440 moves the next update one day on.
    return DateTimeUtil.longToDate(updateDate.getTime() + Long.valueOf((Long.valueOf(crlPeriod) * (60 * 1000))));
  }
  /**
   * @Description 计算KM限制之后的应签证书的结束时间
   * @param maxValidity {@link Integer} 密钥限制的有效期的天数
   * @param notAfter {@link Date} 算法限制的密钥最大有效期
   * @param keyLastTime  {@link Date} 密钥的有效期
   * @return
   */
  public static Long getMaxIssueTime(Integer maxValidity, Date notAfter, Date keyLastTime) {
    // The clock is read once so that the caps and the day count share one start.
    Long nowTime = System.currentTimeMillis();

    Long resultTime = nowTime + Long.valueOf(maxValidity) * MII_TIME;
    resultTime = (resultTime >= notAfter.getTime() ? notAfter.getTime() : resultTime);
    resultTime = (resultTime >= keyLastTime.getTime() ? keyLastTime.getTime() : resultTime);

    // Earliest of the requested days, notAfter and keyLastTime, as truncated whole days.
    return (resultTime - nowTime) / MII_TIME;
  }

  /**
   * @Description 计算CRL件发布时间
   * @param updateTime
   * @param nowTime
   * @return
   */
  public static Date computeCrlPublishTime(Date updateTime, Long nowTime) {
    Long nextUpdateTime = updateTime.getTime();
    // An update time not yet reached, or reached exactly, is kept; once it is past, the current
    // clock time is returned rather than nowTime.
    if (nowTime <= nextUpdateTime) {
      return updateTime;
    }
    return new Date();
  }
}
