/*
 * Declares the territory operations on properties and citizens. Four of them declare throws
 * Exception, so callers must catch or rethrow any checked exception; removeErroCidadaoTransport
 * declares none.
 */
package br.ufsc.bridge.pec.backend.integration;

import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;
import br.ufsc.bridge.pec.backend.integration.model.territorio.AuditoriaTerritorioItemDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.EnderecoTerritorioDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ImovelInativacaoDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ImovelOldPecDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ImovelTerritorioDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ReterritorializacaoDto;

/**
 * Operações do território: cada uma gera fichas de cadastro domiciliar e individual e as aplica
 * aos imóveis e cidadãos.
 */
public interface TerritorioIntegrationEsusService {

	/**
	 * Applies the team and microarea named in the dto to every property id the dto lists, with the
	 * given user.
	 */
	void reterritorializar(ReterritorializacaoDto dto, UserPrincipal userPrincipal) throws Exception;

	void atualizarEnderecoImovel(ImovelTerritorioDto imovel, EnderecoTerritorioDto enderecoDto, UserPrincipal userPrincipal) throws Exception;

	void salvarImovel(ImovelOldPecDto input, UserPrincipal userPrincipal) throws Exception;

	/**
	 * Takes no user, unlike the three operations before it, and returns the property with the uuid
	 * of the form that changed it.
	 */
	AuditoriaTerritorioItemDto inativarImovel(ImovelInativacaoDto input) throws Exception;

	void removeErroCidadaoTransport(Long cidadaoId);
}
