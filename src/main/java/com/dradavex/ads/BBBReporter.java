/*
 * Collects network events into named JSON reports, one reporter per network, and sends finished
 * reports as metric events. A static registry maps each network name to a reporter; getReporter
 * creates it on first use and onCreate empties the registry. Within a reporter, createReport opens
 * a report, addEvent appends event objects to its events array, and finalizeReport moves the
 * report from the open map to the finished list. finalizeReport then flushes that list through
 * BBBAds.sendMetricEvent. onStop flushes every registered reporter, and the static test-user flag
 * is stamped into reports created while it is set.
 */
package com.dradavex.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBBReporter {
    //networks
    public final String name;// network name
    /**
     * Holds a report only from createReport until finalizeReport; it is removed here before being
     * queued, so it is never both open and finished.
     */
    public ConcurrentHashMap openReports = null;// <report name><report data> of open reports
    public List finishedReports = null;// finalized reports waiting to be sent
    /**
     * type and key are the two labels sent with every report to BBBAds.sendMetricEvent; the
     * constructor picks them from the name, and setType and setKey replace them.
     */
    public String type;
    public String key;

    // all networks
    public static final ConcurrentHashMap reporters_ = new ConcurrentHashMap<String, BBBReporter>();// list of reporters per network
    /**
     * Read only in createReport, so a change affects reports created afterwards and not those
     * already open.
     */
    public static boolean isTestUser = false;

    public BBBReporter(String _name){
        BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBReporter", "Create reporter: " + _name);
        name = _name;
        // Only the exact, case-sensitive name LoisLane gets the news labels; any other name gets
        // the ad labels.
        if(name.equals("LoisLane")){
            type = "news_report_v2";
            key = "news_data";
        }else{
            type = "ad_report_v2";
            key = "ad_data";
        }
        openReports = new ConcurrentHashMap<String, JSONObject>();
        finishedReports = Collections.synchronizedList(new ArrayList<JSONObject>());
    }

    public static void flushAllEvents() {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "Flushing all events");
        for (Object o : reporters_.values()){
            BBBReporter reporter = (BBBReporter)o;
            if(reporter == null)
                continue;
            reporter.flushEventCache();
        }
    }

    /**
     * Synchronized so two callers asking for the same new name share one reporter instead of each
     * creating and storing its own.
     */
    public static synchronized BBBReporter getReporter(String name){
        if(reporters_.containsKey(name)){
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "Found reporter: " + name);
            return (BBBReporter) reporters_.get(name);
        }else{
            BBBReporter reporter = new BBBReporter(name);
            reporters_.put(name, reporter);
            return reporter;
        }
    }

    public static void onCreate(){
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "onCreate");
        // Empties the registry, so flushAllEvents no longer reaches earlier reporters and later
        // getReporter calls build new ones.
        reporters_.clear();
    }
    public static void onStop(){
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "onStop");
        flushAllEvents();
    }



    public static void setIsTestUser(boolean _isTestUser){
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "Setting as test user: " + _isTestUser);
        isTestUser = _isTestUser;
    }

    public void addEvent(String reportName, String eventName, BBBNetworkEvent event){
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "addEvent: " + eventName + " to report: " + reportName);
        // If no open report has this name, report is null, getJSONArray throws inside the try, and
        // the event is dropped with a warning.
        JSONObject report = findReport(reportName);
        try {
            JSONObject data = new JSONObject();

            if(eventName != null && !eventName.isEmpty()){
                data.put("event", eventName);
            }

            if(event != null){
                data.put("code", event.getCode());

                // Data keys are copied after event and code, so a data key named code replaces the
                // event's code.
                JSONObject eventData = event.getData();
                for(Iterator<String> iter = eventData.keys(); iter.hasNext();) {
                    String key = iter.next();
                    data.put(key, eventData.get(key));
                }
            }

            JSONArray events_array = report.getJSONArray("events");
            events_array.put(data);
            BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBReporter", "Network event added with data: " + data.toString());

            // set an upper bound on the number of events per report and send if it goes over that number
            if(events_array.length() >= 50){
                // Example: the 50th event makes the length 50, so the report is sent now; a later
                // addEvent with this name finds no open report until createReport runs again.
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "Force report to finalize due to size: " + events_array.length());
                finalizeReport(reportName);
            }
        }catch (Exception e){
            BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBReporter", "failed to add network event: " + e.toString());
        }
    }

    public void createReport(String name){
        BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBReporter", this.name + ": createReport: " + name);
        // A name that is already open returns early and keeps its events; mediationid and the
        // tester flag are read only here.
        JSONObject report = findReport(name);
        if(report != null){
            return;
        }

        JSONObject reportData = new JSONObject();
        try {
            reportData.put("name", name);
            reportData.put("mediationid", BBBMediator.mediationID);
            JSONArray eventsArray = new JSONArray();
            reportData.put("events", eventsArray);
            if(isTestUser) {
                reportData.put("tester", true);
            }
            openReports.put(name, reportData);
            BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBReporter", "Report created with data: " + reportData.toString());
        } catch (JSONException e){
            BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBReporter", "something happened while trying to create a report: " + e.toString());
            return;
        }
    }

    public void finalizeReport(String name){
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", this.name + ": finalizeReport: " + name);
        JSONObject report = findReport(name);
        if(report == null) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBReporter", "No report with name: " + name + " found");
            return;//not the reports we are looking for
        }

        try {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "size of open reports: " + openReports.size());
            // From here on, findReport and hasOpenReport treat the name as closed.
            openReports.remove(name);
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "size of open reports after finalize: " + openReports.size());
            finishedReports.add(report);
            // Sends every report waiting in the finished list, not only this one.
            flushEventCache();
        } catch (Exception e) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBReporter", "failed trying to finalize a report: " + e.toString());
        }
    }

    public final JSONObject findReport(String name){
        // The null-name check matters because ConcurrentHashMap rejects null keys; unknown names
        // and an unset map also give null.
        if(openReports == null || name == null)
            return null;

        if(!openReports.containsKey(name))
            return null;

        try {
            JSONObject report = (JSONObject) openReports.get(name);
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "Report Found with name: " + name);
            return report;
        } catch (NullPointerException e){
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "these are not the reports you are looking for: " + e.toString());
            return null;
        }
    }

    public void flushEventCache(){
        // An empty list returns early, so no empty flush runs.
        if(finishedReports != null  && finishedReports.size() == 0){
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", "not flushing " + name + " because it contains no reports");
            return;
        }

        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", name + ": flushing event cache, size: " + finishedReports.size());
        // Each finished report is sent as its own metric event. The list is cleared only after all
        // sends have been made, and a report finalized meanwhile waits for the lock.
        synchronized (finishedReports) {
            for (Iterator<JSONObject> reports = finishedReports.iterator(); reports.hasNext();){
                JSONObject report = reports.next();

                String reportStr = report.toString();
                BBBAds.sendMetricEvent(type, key, reportStr);
            }

            finishedReports.clear();
        }
    }

    public boolean hasOpenReport(String reportName){
        boolean ret = findReport(reportName) != null;
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBReporter", name + " Has open report?: " + ret);
        return ret;
    }

    public void setType(String _type){
        type = _type;
    }

    public void setKey(String _key) {
        key = _key;
    }
}
