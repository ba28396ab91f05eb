package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.SizeFormatter;

/**
 * The device's RAM as RamTest read it: total and free bytes (cached memory counts as free) and the
 * running processes with the memory each one uses.
 */
public class RamUsage implements Serializable {
    private static final long serialVersionUID = 2310589140416628151L;

    long total;

    long free;

    List<ProcessRamUsage> processes = new ArrayList<>();

    public long getTotal() {
        return total;
    }

    public long getFree() {
        return free;
    }

    public List<ProcessRamUsage> getProcesses() {
        return processes;
    }

    /**
     * One running process: the memory it uses (PSS, bytes) and the packages it hosts.
     */
    public static class ProcessRamUsage implements Serializable {
        private static final long serialVersionUID = -6180312787716416950L;

        private final long ram;

        private final List<PackageInfo> packages;

        public ProcessRamUsage(long ram, List<PackageInfo> packages) {
            this.ram = ram;
            this.packages = packages;
        }

        public long getRam() {
            return ram;
        }

        public List<PackageInfo> getPackages() {
            return packages;
        }

        public String getFormattedRam(Context context) {
            return SizeFormatter.formatSize(context, ram);
        }
    }

    /**
     * A package hosted by a running process: its name and its application's label.
     */
    public static class PackageInfo implements Serializable {
        private static final long serialVersionUID = 4007424411283920773L;

        private final String packageName;

        private final String label;

        public PackageInfo(String packageName, String label) {
            this.packageName = packageName;
            this.label = label;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getLabel() {
            return label;
        }
    }
}
