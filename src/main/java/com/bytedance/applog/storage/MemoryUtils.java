package com.bytedance.applog.storage;

public class MemoryUtils {

    /**
     * 获取当前剩余内存比例（相对于最大可用内存）
     *
     * @return 剩余内存比例 0-100%，最大内存为0时返回-1
     */
    public static int getMemoryUsagePercent() {
        long totalMemory = java.lang.Runtime.getRuntime().maxMemory();
        // 注：totalMemory()  Returns the total amount of memory in the Java virtual machine.
        //     返回Java虚拟机中的内存总量。
        //     freeMemory()  Returns the amount of free memory in the Java Virtual Machine.
        //     返回Java虚拟机中的空闲内存量。
        long usedMemory = java.lang.Runtime.getRuntime().totalMemory() - java.lang.Runtime.getRuntime().freeMemory();
        if (totalMemory == 0){
            return -1;
        }
        return 100 - (int)(usedMemory*100.0f/totalMemory);
    }


    /**
     * 获取内存缩放比例
     *
     * @param lowPower 选择较小的缩放比例
     *
     * @return 默认为1，当剩余内存比例小于30%，lowPower为true时为0.1，否则为2，
     *          当剩余内存比例小于60%，lowPower为true时为0.5，否则为1.5
     */
    public static float getMemoryScale(boolean lowPower) {
        int usedPer = getMemoryUsagePercent();
        if(usedPer < 0 ) {
            return 1.0f;
        }else if(usedPer < 30) {
            if (lowPower){
                return 0.1f;
            }else{
                return 2.0f;
            }
        }else if(usedPer < 60) {
            if (lowPower){
                return 0.5f;
            }else{
                return 1.5f;
            }
        }else{
            return 1.0f;
        }
    }

}
