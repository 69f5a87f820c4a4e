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
        // Any failure while subscribing is logged and run then returns. Nothing here subscribes
        // again, so notices stop arriving afterwards.
        try {
            logger.info("开始订阅 ...");
            redisClient.subscribe(subscriber,
                new String[]{RaRedisKey.CHANNEL_SYSTEM_NOTICE, RaRedisKey.CHANNEL_BACKUP_ACTIFICIAL});
            logger.info("订阅成功!");
        } catch (Exception e) {
            logger.error("获取订阅消息异常", e);
        }
    }
}
