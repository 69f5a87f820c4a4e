/*
 * Turns Redis pub/sub messages into configuration reloads or manual backups through
 * ApplicationInitService. On the system-notice channel, each of three fixed notice strings maps to
 * one reload call, and any other message is logged as an error. On the backup channel, the raw
 * payload goes straight to artificialBackup. Any other channel is only logged.
 */
package com.ralvalor.pki.ra.schedule.subscriber;

import com.ralvalor.pki.ra.core.constant.RaRedisKey;
import com.ralvalor.pki.ra.schedule.service.ApplicationInitService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.JedisPubSub;

@Component
public class Subscriber extends JedisPubSub {

    private static final Logger logger = LoggerFactory.getLogger(Subscriber.class);

    @Autowired
    private ApplicationInitService applicationInitService;

    @Override
    public void onMessage(String channel, String message) {
        if (logger.isDebugEnabled()) {
            logger.debug("receive published message, channel [{}], message [{}]  ", channel, message);
        }
        // The constant is the receiver of equals, so a null channel falls through to the final
        // else branch.
        if (RaRedisKey.CHANNEL_SYSTEM_NOTICE.equals(channel)) {
            switch (message) {
                case "notice:backup.config.changed":
                    applicationInitService.initBackupConfig();
                    break;
                case "notice:audit.config.changed":
                    applicationInitService.initArchiveConfig();
                    break;
                case "notice:period.config.changed":
                    applicationInitService.initPeriodAuditConfig();
                    break;
                // Unknown notices are logged and ignored, so a new notice type does nothing here
                // until a case is added.
                default:
                    if (logger.isErrorEnabled()) {
                        logger.error("receive unknown channel published message, channel [{}], message [{}]  ", channel, message);
                    }
            }
        } else if (RaRedisKey.CHANNEL_BACKUP_ACTIFICIAL.equals(channel)) {
            // The payload is handed over unparsed, so its format is set by artificialBackup.
            applicationInitService.artificialBackup(message);
        } else {
            if (logger.isErrorEnabled()) {
                logger.error("receive unknown channel : channel [{}], message [{}]  ", channel, message);
            }
        }
    }

    @Override
    public void onSubscribe(String channel, int subscribedChannels) {
        if (logger.isDebugEnabled()) {
            logger.debug("subscribe redis channel success, channel [{}], subscribedChannels [{}]",
                channel, subscribedChannels);
        }
    }

    @Override
    public void onUnsubscribe(String channel, int subscribedChannels) {
        if (logger.isDebugEnabled()) {
            logger.debug("unsubscribe redis channel, channel [{}], subscribedChannels [{}]",
                channel, subscribedChannels);
        }
    }

}
