/*
 * Builds one AuditoriaCadastroImovel from the DTO and the signed-in user and persists it. The
 * changed fields come from comparing the old and new domiciliary thrift one field at a time over
 * the struct's field metadata.
 */
package br.ufsc.bridge.esus.integration.territorio.auditoria;

import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar.CadastroDomiciliarThrift;
import br.ufsc.bridge.esus.integration.territorio.auditoria.data.AuditoriaCadastroImovelDto;
import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.territorio.AuditoriaCadastroImovel;

import java.util.Date;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Grava a auditoria de uma gravação de imóvel (tb_auditoria_cadastro_imovel): usuário, momento,
 * imóvel, fichas geradas e os campos da ficha domiciliar cujo valor mudou entre o antes e o
 * depois.
 */
@Component
public class SalvarImovelAuditor {

	@Autowired
	private DAO dao;

	/**
	 * thriftOld, thriftNew and fciUuids must all be non-null because each one is dereferenced; an
	 * empty fciUuids list is stored as an empty string.
	 */
	public void audit(AuditoriaCadastroImovelDto dto, UserPrincipal userPrincipal) {
		AuditoriaCadastroImovel auditoria = new AuditoriaCadastroImovel();
		auditoria.setImovelId(dto.getImovelId());
		auditoria.setFcdUuid(dto.getFcdtUuid());
		auditoria.setFciUuids(String.join(",", dto.getFciUuids()));
		auditoria.setStAtualizacao(dto.isStAtualizacao());
		auditoria.setCamposAlterados(camposAlterados(dto.getThriftOld(), dto.getThriftNew()));
		auditoria.setUsuarioId(userPrincipal.getUsuario().getId());
		auditoria.setDataAuditoria(new Date());
		dao.persist(auditoria);
	}

	/**
	 * Values are compared with Objects.equals, so two unset fields count as equal. The result is
	 * the names of the changed fields, comma-joined in the metadata map's iteration order: two
	 * changed fields give name1,name2, and no change gives an empty string.
	 */
	private static String camposAlterados(CadastroDomiciliarThrift antes, CadastroDomiciliarThrift depois) {
		return CadastroDomiciliarThrift.metaDataMap.keySet().stream()
				.filter(campo -> !Objects.equals(antes.getFieldValue(campo), depois.getFieldValue(campo)))
				.map(CadastroDomiciliarThrift._Fields::getFieldName)
				.collect(Collectors.joining(","));
	}
}
