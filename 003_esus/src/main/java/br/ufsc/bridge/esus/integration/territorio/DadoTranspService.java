/*
 * Reads and writes transport records through the shared DAO. A uuid can have several records, and
 * the highest id is treated as the newest.
 */
package br.ufsc.bridge.esus.integration.territorio;

import static br.ufsc.bridge.pec.model.transmissao.q4.QDadoTransp.dadoTransp;

import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registros de transporte (tb_dado_transp) das fichas, pelo uuid da ficha.
 */
@Service
public class DadoTranspService {

	@Autowired
	private DAO dao;

	/**
	 * O registro mais recente da ficha de uuid dado; nulo se não houver.
	 */
	public DadoTransp loadDadoTransportById(String uuid) {
		return dao.queryFactory().selectFrom(dadoTransp).where(dadoTransp.uuid.eq(uuid)).orderBy(dadoTransp.id.desc()).fetchFirst();
	}

	public List<DadoTransp> loadDadoTransportsByUuids(List<String> uuids) {
		// Returns every record of each listed uuid in ascending id order, so older records of the
		// same uuid come first. Uuids with no record add nothing.
		return dao.queryFactory().selectFrom(dadoTransp).where(dadoTransp.uuid.in(uuids)).orderBy(dadoTransp.id.asc()).fetch();
	}

	/**
	 * Stores the type as its numeric id, which TipoDadoTranspEnum.getById maps back when the
	 * record is later processed.
	 */
	public DadoTransp save(TipoDadoTranspEnum tipo, String versao, String uuid, byte[] dadoSerializado) {
		DadoTransp novo = new DadoTransp();
		novo.setTipo(tipo.getId());
		novo.setVersao(versao);
		novo.setUuid(uuid);
		novo.setDadoSerializado(dadoSerializado);
		dao.persist(novo);
		return novo;
	}
}
