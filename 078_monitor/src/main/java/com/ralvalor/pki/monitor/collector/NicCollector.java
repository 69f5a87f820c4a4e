/*
 * Builds one entry per interface line of /proc/net/dev, skipping lo. The entry takes its byte
 * counters from that file, and its MAC and first IPv4 address from NetworkInterface. Interfaces
 * that NetworkInterface cannot find keep a null IP and MAC. The two header lines have no colon and
 * are skipped.
 */
package com.ralvalor.pki.monitor.collector;

import com.ralvalor.pki.monitor.bean.NicDTO;
import com.ralvalor.pki.monitor.bean.NicData;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 网卡采集：/proc/net/dev 的收发字节数，IP与MAC取自 NetworkInterface（不含回环网卡）
 */
public class NicCollector extends ProcCollector<NicData> {

    @Override
    protected NicData collect() throws Exception {
        List<NicDTO> list = new ArrayList<>();
        for (String line : readLines("/proc/net/dev")) {
            int colon = line.indexOf(':');
            // Skips lines with no colon, such as the two header lines.
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            if ("lo".equals(name)) {
                continue;
            }
            // After the colon come eight receive columns and then the transmit columns, so index 0
            // is received bytes and index 8 is transmitted bytes.
            String[] fields = line.substring(colon + 1).trim().split("\\s+");
            NicDTO nic = new NicDTO();
            nic.setName(name);
            nic.setRxBytes(Long.parseLong(fields[0]));
            nic.setTxBytes(Long.parseLong(fields[8]));
            // Returns null if the interface disappeared between reading the file and this lookup.
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            if (networkInterface != null) {
                nic.setMac(toMac(networkInterface.getHardwareAddress()));
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address) {
                        nic.setIp(address.getHostAddress());
                        break;
                    }
                }
            }
            list.add(nic);
        }
        NicData nicData = new NicData();
        nicData.setList(list);
        return nicData;
    }

    /**
     * Example: {0x52, 0x54, 0x00, (byte) 0xab} gives "52:54:00:ab"; %02x formats a negative byte
     * as its unsigned two digits, and an empty array gives an empty string.
     */
    private static String toMac(byte[] hardwareAddress) {
        if (hardwareAddress == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hardwareAddress.length; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02x", hardwareAddress[i]));
        }
        return sb.toString();
    }
}
