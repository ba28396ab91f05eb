package unnamed;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.model.EmployeeStatusData;

/** Whether the subscriber is an internal user: the employee status the account server last reported. */
public final class Employees {

    private Employees() {
    }

    public static boolean isInternalUser() {
        return MyAccountPersistence.getEmployeeStatus() == EmployeeStatusData.EMPLOYEE;
    }
}
