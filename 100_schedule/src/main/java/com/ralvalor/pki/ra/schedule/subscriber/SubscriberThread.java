package com.ralvalor.pki.ra.schedule.subscriber;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.ra.core.constant.RaRedisKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SubscriberThread extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(SubscriberThread.class);

    // 订阅异常后重新订阅前的等待时间
    private static final long RESUBSCRIBE_DELAY_MILLIS = 5000L;

    @Autowired
    private RedisClient redisClient;

    @Autowired
    private Subscriber subscriber;

    /**
     * The fixed name identifies this thread in logs and thread dumps.
     */
    public SubscriberThread() {
        super("SubscriberThread");
    }

    @Override
    public void run() {
        // A failure while subscribing, such as a lost Redis connection, is logged and the channels
        // are subscribed again after a pause, so notices keep arriving once Redis is back. A
        // normal return from subscribe (unsubscribed) or an interrupt during the pause ends run.
        while (true) {
            try {
                logger.info("开始订阅 ...");
                redisClient.subscribe(subscriber,
                    new String[]{RaRedisKey.CHANNEL_SYSTEM_NOTICE, RaRedisKey.CHANNEL_BACKUP_ACTIFICIAL});
                logger.info("订阅成功!");
                return;
            } catch (Exception e) {
                logger.error("获取订阅消息异常", e);
            }
            try {
                Thread.sleep(RESUBSCRIBE_DELAY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
