<%@ taglib uri="/ai" prefix="ai" %><ai:date id="probe" value="x"/>
