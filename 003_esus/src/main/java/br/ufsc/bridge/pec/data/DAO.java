package br.ufsc.bridge.pec.data;

import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;

/**
 * JPA access of the program: QueryDSL-JPA queries and the entity operations, on the entity manager
 * of the current transaction.
 */
@Repository
public class DAO {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * A new factory on each call, bound to the injected entity manager of the current transaction.
	 */
	public JPAQueryFactory queryFactory() {
		return new JPAQueryFactory(entityManager);
	}

	/**
	 * Saves the entity: a new one (no id yet) is inserted, one that has an id is merged.
	 */
	public void persist(Object entity) {
		// A managed entity or one with a null identifier goes to persist; any other is merged, and
		// the object passed in stays detached while merge works on a managed copy.
		if (entityManager.contains(entity)
				|| entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity) == null) {
			entityManager.persist(entity);
		} else {
			entityManager.merge(entity);
		}
	}

	public <T> T find(Class<T> type, Object id) {
		return entityManager.find(type, id);
	}

	public Query createNativeQuery(String sql) {
		return entityManager.createNativeQuery(sql);
	}

	public void flush() {
		entityManager.flush();
	}
}
